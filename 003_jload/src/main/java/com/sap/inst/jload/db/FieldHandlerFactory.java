/*
 * Maps a java.sql.Types code to a new FieldHandler for one column. The factory holds no state, so
 * each getInstance call returns a fresh, interchangeable object. Every handler it creates receives
 * the same DataBuffers that the caller passed in, so handlers built for one table share those
 * buffers. Type codes without a case fail with an SQLException instead of returning null.
 */
package com.sap.inst.jload.db;

import java.sql.SQLException;
import java.sql.Types;

public class FieldHandlerFactory {

    private FieldHandlerFactory(){
        
    }
    
    /**
     * A new factory is created on each call, which costs nothing because it has no fields.
     */
    public static FieldHandlerFactory getInstance(){
        return new FieldHandlerFactory();
    }
    
    /**
     * Example: Types.VARCHAR (12) with column "NAME" at index 2 gives a VarcharHandler bound to
     * that name and index.
     */
    public FieldHandler getFieldHandler(int sqlType, String fieldName, int columnIndex, DataBuffers bufs) throws SQLException{
        FieldHandler result = null;
        
        switch (sqlType) {
            case Types.BIGINT:
                result = new BigIntHandler(fieldName, columnIndex, bufs);
                break;
            case Types.BINARY:
                result = new BinaryHandler(fieldName, columnIndex, bufs);
                break;
            case Types.BIT:
                result = new BitHandler(fieldName, columnIndex, bufs);
                break;
            case Types.CHAR:
                result = new CharHandler(fieldName, columnIndex, bufs);
                break;
            case Types.CLOB:
                result = new ClobHandler(fieldName, columnIndex, bufs);
                break;
            case Types.DATE:
                result = new DateHandler(fieldName, columnIndex, bufs);
                break;
            // DECIMAL gets its own handler, and NUMERIC below uses NumericHandler directly.
            case Types.DECIMAL:
                result = new DecimalHandler(fieldName, columnIndex, bufs);
                break;
            case Types.DOUBLE:
                result = new DoubleHandler(fieldName, columnIndex, bufs);
                break;
            case Types.FLOAT:
                result = new FloatHandler(fieldName, columnIndex, bufs);
                break;
            case Types.INTEGER:
                result = new IntegerHandler(fieldName, columnIndex, bufs);
                break;
            case Types.LONGVARBINARY:
                result = new LongvarbinaryHandler(fieldName, columnIndex, bufs);
                break;
            case Types.LONGVARCHAR:
                result = new LongvarcharHandler(fieldName, columnIndex, bufs);
                break;
            case Types.NUMERIC:
                result = new NumericHandler(fieldName, columnIndex, bufs);
                break;
            case Types.REAL:
                result = new RealHandler(fieldName, columnIndex, bufs);
                break;
            case Types.SMALLINT:
                result = new SmallIntHandler(fieldName, columnIndex, bufs);
                break;
            case Types.TIME:
                result = new TimeHandler(fieldName, columnIndex, bufs);
                break;
            case Types.TIMESTAMP:
                result = new TimestampHandler(fieldName, columnIndex, bufs);
                break;
            case Types.TINYINT:
                result = new TinyIntHandler(fieldName, columnIndex, bufs);
                break;
            case Types.VARBINARY:
                result = new VarbinaryHandler(fieldName, columnIndex, bufs);
                break;
            case Types.VARCHAR:
                result = new VarcharHandler(fieldName, columnIndex, bufs);
                break;
            case Types.JAVA_OBJECT:
                result = new JavaObjectHandler(fieldName, columnIndex, bufs);
                break;
            case Types.BLOB:
                result = new BlobHandler(fieldName, columnIndex, bufs);
                break;
            case Types.ARRAY:
                result = new ArrayHandler(fieldName, columnIndex, bufs);
                break;
            case Types.STRUCT:
                result = new StructHandler(fieldName, columnIndex, bufs);
                break;
                
            // Types without a case, such as NVARCHAR, NCLOB or OTHER, end here. The message names
            // the type code and the column.
            default:
                throw new SQLException("SQL type " + sqlType + " not supported\n" 
                                       + "(table "
                                       + ", column " + fieldName + ")");
            }

        return result;
    }

}
