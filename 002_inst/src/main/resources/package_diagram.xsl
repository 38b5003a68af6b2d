<?xml version="1.0" encoding="UTF-8"?>
<!-- Time diagram of the packages of an export or import, from the XML of the time analysis. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/time">
    <html>
      <head>
        <title>Package times</title>
        <style>
          table { border-collapse: collapse; font-family: sans-serif; font-size: small; }
          td, th { padding: 2px 4px; }
          table.bar { width: 100%; }
          table.bar td { height: 14px; padding: 0; }
          td.run { background-color: #3366cc; }
          td.stop { background-color: #cccccc; }
          td.full { border-left: 1px solid #999999; }
        </style>
      </head>
      <body>
        <h1>Package times</h1>
        <table border="1">
          <tr>
            <th>Package</th><th>Time</th><th>Size MB</th><th>MB/min</th>
            <th>
              <table class="bar">
                <tr>
                  <xsl:for-each select="timeGrid/bar">
                    <td class="{@type}" style="width:{@size}%"><xsl:value-of select="@displayStartDate"/></td>
                  </xsl:for-each>
                </tr>
              </table>
            </th>
          </tr>
          <xsl:for-each select="packages/package">
            <tr>
              <td><xsl:value-of select="@name"/></td>
              <td><xsl:value-of select="@displayTime"/></td>
              <td><xsl:value-of select="@displayDataSize"/></td>
              <td><xsl:value-of select="@displaySpeed"/></td>
              <td>
                <table class="bar">
                  <tr>
                    <xsl:for-each select="diagram/bar">
                      <td class="{@type}" style="width:{@size}%">
                        <xsl:if test="@table">
                          <xsl:attribute name="title"><xsl:value-of select="concat(@table, ' ', @displayStartDate, ' - ', @displayEndDate)"/></xsl:attribute>
                        </xsl:if>
                      </td>
                    </xsl:for-each>
                  </tr>
                </table>
              </td>
            </tr>
          </xsl:for-each>
        </table>
        <xsl:if test="tables">
          <h2>Tables</h2>
          <table border="1">
            <tr><th>#</th><th>Table</th><th>Package</th><th>Time</th></tr>
            <xsl:for-each select="tables/table">
              <tr>
                <td><xsl:value-of select="@num"/></td>
                <td><xsl:value-of select="@name"/></td>
                <td><xsl:value-of select="@package"/></td>
                <td><xsl:value-of select="@displayTime"/></td>
              </tr>
            </xsl:for-each>
          </table>
        </xsl:if>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
