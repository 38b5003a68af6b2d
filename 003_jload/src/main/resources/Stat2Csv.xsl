<?xml version="1.0" encoding="UTF-8"?>
<!-- Statistics file of a JLoad package as CSV: one line per table. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:template match="/">
    <xsl:text>name,startdate,enddate,rows,size&#10;</xsl:text>
    <xsl:for-each select="/package/table">
      <xsl:value-of select="concat(name, ',', startdate, ',', enddate, ',', rows, ',', size)"/>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
