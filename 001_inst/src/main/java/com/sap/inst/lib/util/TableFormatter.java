/*
 * Prints a plain-text table of fixed-width columns to a BufferedWriter. The constructor measures
 * each column once as the longest text among table rows, summary rows and the column name.
 * writeTable then writes a dashed rule, the header, another rule, the data rows, an optional rule
 * and summary rows, and a closing rule. Every rule is as wide as all columns plus a two-space gap
 * between neighbours.
 */
package com.sap.inst.lib.util;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Simple table formatter. Prints input table data into output stream. 
 */
public class TableFormatter {

    /**
     * Number of spaces between adjacent columns; getTableWidth counts it once per gap.
     */
    private static final int TAB_SIZE = 2;

    private Column[] columns;
    private Object[][] tableData;
    private Object[][] summaryData;
    /**
     * Widths are computed only in the constructor, and the data arrays are stored as given, so
     * cell text changed afterwards is not re-measured.
     */
    private int[] columnLengths;

    /**
     * Table column object with name and alignment attributes.
     */
    public static class Column {
        public static final int ALIGN_LEFT = 1;
        public static final int ALIGN_RIGHT = 2;

        private String name;
        private int alignment;

        /**
         * Only left and right alignments are supported now.
         * @param name column name
         * @param alignment one of two possible values: ALIGN_LEFT or ALIGN_RIGHT.
         */
        public Column( String name, int alignment ) {
            // Any value other than 1 or 2 is rejected, so writeLine only has to tell left from
            // right.
            if ( alignment != ALIGN_LEFT && alignment != ALIGN_RIGHT ) {
                throw new IllegalArgumentException( "Invalid value for alignment: " + alignment );
            }
            this.name = name;
            this.alignment = alignment;
        }

        /**
         * A null name counts as empty, both for the header text and for the width.
         */
        public String getName() { return name != null ? name : ""; }

        public int getAlignment() { return alignment; }
    }

    /**
     * Creates table formatter.
     * @param columns column objects
     * @param data table data as two dimensional array
     */
    public TableFormatter( Column[] columns, Object[][] data ) {
        // With no summary data, writeTable writes neither the summary separator nor any summary
        // rows.
        this( columns, data, null );
    }

    /**
     * Creates table formatter.
     * @param columns column objects
     * @param tableData table data as two dimensional array
     * @param summaryData table summary data as two dimensional array
     */
    public TableFormatter( Column[] columns, Object[][] tableData, Object[][] summaryData ) {
        
        if ( columns == null || columns.length == 0 ) {
            throw new IllegalArgumentException( "Columns array cannot be null or empty" );
        }
        if ( tableData == null ) {
            throw new NullPointerException( "Table data cannot be null" );
        }
        this.columns = columns;
        this.tableData = tableData;
        this.summaryData = summaryData;

        // For example cells "ab" and "abcd" under the name "id" give a width of 4, while cells "7"
        // and "12" under "count" give 5.
        columnLengths = new int[columns.length];

        for ( int col = 0; col < columns.length; col++ ) {

            // set column length as max of lengths of all cells
            // in this column

            columnLengths[col] = 0;

            for ( int row = 0; row < tableData.length; row++ ) {
                String cellText = getCellText( tableData[row], col );
                if ( cellText.length() > columnLengths[col] ) {
                    columnLengths[col] = cellText.length();
                }
            }

            // The null check sits in the loop condition, so a null summary simply adds nothing to
            // the widths.
            for ( int line = 0; summaryData != null && line < summaryData.length; line++ ) {
                String cellText = getCellText( summaryData[line], col );
                if ( cellText.length() > columnLengths[col] ) {
                    columnLengths[col] = cellText.length();
                }
            }

            // check that column length is not less then column name length

            if ( columns[col].getName().length() > columnLengths[col] ) {
                // The width never drops below the header text, even when every cell is empty.
                columnLengths[col] = columns[col].getName().length();
            }
        }
    }

    /**
     * Writes table with attributes set via constructor.
     * @param writer writer that will accept formatted lines 
     */
    public void writeTable( BufferedWriter writer ) throws IOException {

        if ( writer == null ) {
            throw new NullPointerException( "Writer cannot be null" );
        }

        writeHeader( writer );

        for ( int row = 0; row < tableData.length; row++ ) {
            writeLine( writer, tableData[row] );
        }

        // An empty summary array is treated like a null one.
        if ( summaryData != null && summaryData.length > 0 ) {
            writeSummarySeparator( writer );
            for ( int line = 0; line < summaryData.length; line++ ) {
                writeLine( writer, summaryData[line] );
            }
        }

        writeFooter( writer );
    }

    private void writeLine( BufferedWriter writer, Object[] rowData ) throws IOException {

        for ( int col = 0; col < columns.length; col++ ) {
            String cellText = getCellText( rowData, col );
            boolean hasNextText = hasNextCellText( rowData, col );
            // Once the rest of the row is empty, output stops, so a row such as {"a", null, null}
            // writes just "a" without trailing padding or gaps.
            if ( isEmptyCell( cellText ) && !hasNextText ) {
                break; // nothing else to display in this line
            }
            if ( columns[col].getAlignment() == Column.ALIGN_LEFT ) {
                // Only a left-aligned cell followed by more text is padded; the last visible
                // left-aligned cell is written at its natural length.
                if ( hasNextText ) {
                    writer.write( TextUtils.padRight( cellText, ' ', columnLengths[col] ) );
                }
                else {
                    writer.write( getCellText( rowData, col ) );
                }
            } else {
                // Right-aligned cells are always padded on the left, even when they are the last
                // visible cell, so numbers stay lined up.
                writer.write( TextUtils.padLeft( cellText, ' ', columnLengths[col] ) );
            }
            // The gap is only written when a later cell still has text.
            if ( hasNextText ) {
                writer.write( TextUtils.padRight("", ' ', TAB_SIZE ) );
            }
        }

        writer.newLine();
    }

    private void writeHeader( BufferedWriter writer ) throws IOException {

        writer.write( TextUtils.padRight("", '-', getTableWidth() ) );
        writer.newLine();

        for ( int col = 0; col < columns.length; col++ ) {

            // Unlike data rows, every header name is padded, including the last one.
            writer.write( TextUtils.padRight( columns[col].getName(), ' ', columnLengths[col] ) );

            if ( col < columns.length - 1 ) {
                writer.write( TextUtils.padRight("", ' ', TAB_SIZE ) );
            }
        }
        writer.newLine();
        writer.write( TextUtils.padRight("", '-', getTableWidth() ) );
        writer.newLine();
    }

    private void writeFooter( BufferedWriter writer ) throws IOException {
        writer.write( TextUtils.padRight("", '-', getTableWidth() ) );
        writer.newLine();
    }

    private void writeSummarySeparator( BufferedWriter writer ) throws IOException {
        writer.write( TextUtils.padRight("", '-', getTableWidth() ) );
        writer.newLine();
    }

    private String getCellText( Object[] rowData, int cellIndex ) {

        if ( cellIndex < 0 ) {
            throw new IllegalArgumentException( "Cell index cannot be negative" );
        }
        // A null row, a row shorter than the column list, or a null cell all print as an empty
        // cell.
        if ( rowData == null || cellIndex >= rowData.length || rowData[cellIndex] == null ) {
            return "";
        }
        String cellText = rowData[cellIndex].toString();

        // Guards against a toString that returns null, so later length checks need no null test.
        return cellText != null ? cellText : ""; // some unbelievable cell object
    }

    private boolean isEmptyCell( String cellText ) {
        return cellText == null || cellText.length() == 0;
    }

    private boolean hasNextCellText( Object[] rowData, int cellIndex ) {

        if ( cellIndex < 0 ) {
            throw new IllegalArgumentException( "Cell index cannot be negative" );
        }

        // Only indexes below the column count are checked, so extra values at the end of a row are
        // never printed.
        for ( int col = cellIndex + 1; col < columns.length; col++ ) {
            if ( !isEmptyCell( getCellText( rowData, col ) ) ) {
                return true;
            }
        }
        return false;
    }

    private int getTableWidth() {

        int width = 0;
        for ( int col = 0; col < columnLengths.length; col++ ) {
            width += columnLengths[col];
        }
        // For example widths 4, 6 and 3 give 13 plus two gaps of 2, so the rules are 17 characters
        // wide.
        width += ( columnLengths.length - 1 ) * TAB_SIZE;
        return width;
    }
}
