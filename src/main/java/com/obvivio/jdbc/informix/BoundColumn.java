/*
 * Serializes bound statement parameters into the outgoing packet stream. createColumns builds one
 * BoundColumn per descriptor entry, maps its JDBC type to a native code and may replace that code
 * with the one the server describes for the parameter. writeLobs streams each non-null code 44
 * value through an opened large-object handle, then swaps the row value for a locator and sets
 * mode to 19 or 20, the forms writeValue serializes for that code. writeColumns writes the column
 * count and every column header and value. It then appends the bodies of non-null code 11 and 12
 * columns between a 41 marker and a trailing 39, 0 pair.
 */
package com.obvivio.jdbc.informix;

import com.obvivio.informixutil.CharConverter;
import com.obvivio.informixutil.InformixException;
import com.obvivio.informixutil.PacketControl;
import com.obvivio.informixutil.PacketOutput;
import com.obvivio.informixutil.TempLobBuffer;
import com.obvivio.jdbc.informix.sqli.ExecutionContext;
import com.obvivio.jdbc.informix.sqli.MessageHeader;
import com.obvivio.jdbc.informix.sqli.PacketWriter;
import com.obvivio.jdbc.informix.sqli.Qualifier;
import com.obvivio.jdbc.informixbase.BlobValue;
import com.obvivio.jdbc.informixbase.CharLob;
import com.obvivio.jdbc.informixbase.ColumnDescriptor;
import com.obvivio.jdbc.informixbase.DateTimeValue;
import com.obvivio.jdbc.informixbase.DescriptorList;
import com.obvivio.jdbc.informixbase.ErrorHandler;
import com.obvivio.jdbc.informixbase.LobManager;
import com.obvivio.jdbc.informixbase.LobWrapper;
import com.obvivio.jdbc.informixbase.RowAccessor;
import com.obvivio.jdbc.informixbase.SizedInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BoundColumn
{
  private static String footprint = "$Revision: #2 $";

  /**
   * Set by createColumns from the execution context; used to read accessor values and to turn
   * IOExceptions into SQLExceptions in writeLargeObject.
   */
  ErrorHandler errors;

  LobManager resources;

  /**
   * Primary accessor, taken from accessor set 1; it holds the value that is written, and writeClob
   * and writeBlob replace that value with a locator.
   */
  private RowAccessor row;

  /**
   * Accessor from set 2, consulted only for type and mode when the primary accessor is absent;
   * such a column is always sent as null.
   */
  private RowAccessor altRow;

  private boolean hasRow;

  private boolean hasAltRow;

  private boolean closed = false;

  private int type;

  /**
   * Code written as the column type; it selects the encoding branch in writeValue and decides
   * which LOB pass, if any, handles the column.
   */
  private int nativeType;

  /**
   * Copied from the parameter's extendedTypeId for code 44: 10 routes to writeBlob and 11 to
   * writeClob, and writeValue names "clob" for 11 and "blob" otherwise.
   */
  private int subtype;

  /**
   * Accessor value type that picks the getter used to read the value; after writeClob or writeBlob
   * it is 20 or 19.
   */
  private int mode;

  /**
   * -1 for null, 0 otherwise; null columns get a zero length and no body, and both LOB passes skip
   * them.
   */
  private int nullFlag;

  /**
   * Length or qualifier word written after the null flag; writeValue overwrites it for codes 44
   * and 10.
   */
  private int length;

  InformixImplConnection connection;

  public BoundColumn(InformixImplConnection connection)
  {
    this.connection = connection;
  }

  /**
   * Only codes 17, 1 and 2 get a qualifier here; every other code starts at 0 until writeValue
   * sets one.
   */
  static int lengthForType(int informixType)
  {
    switch(informixType)
    {
      case 17:
        return Qualifier.encode(19, 0);

      case 1:
        return Qualifier.encode(5, 0);

      case 2:
        return Qualifier.encode(10, 0);

      default:
        break;
    }
    return 0;
  }

  /**
   * Unmapped JDBC types return 0, the same code as the character and binary types, so writeValue
   * sends them as strings.
   */
  static short toInformixType(int sqlType, InformixImplConnection connection)
  {
    int result = 0;
    switch(sqlType)
    {
      case Types.BIGINT:
        result = 17;
        break;

      case Types.TINYINT:
      case Types.SMALLINT:
        result = 1;
        break;

      case Types.NUMERIC:
      case Types.DECIMAL:
        result = 5;
        break;

      case Types.INTEGER:
        result = 2;
        break;

      case Types.BIT:
        result = 45;
        break;

      case Types.LONGVARBINARY:
        result = 11;
        break;

      case Types.LONGVARCHAR:
      case Types.LONGNVARCHAR:
        result = 12;
        break;

      case Types.NVARCHAR:
      case Types.NCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
        result = 0;
        break;

      case Types.FLOAT:
      case Types.DOUBLE:
        // Below version 9020, FLOAT, DOUBLE and REAL all map to 5 and are sent as decimals; for
        // example, version 9019 turns a DOUBLE into code 5.
        if(connection.versionNumber >= 9020)
          result = 3;
        else
          result = 5;
        break;

      case Types.REAL:
        if(connection.versionNumber >= 9020)
          result = 4;
        else
          result = 5;
        break;

      case Types.VARBINARY:
      case Types.BINARY:
        result = 0;
        break;

      // With date mapping 0 a DATE becomes 7; any other mapping falls through and sends it as 10,
      // like TIME and TIMESTAMP.
      case Types.DATE:
        if(connection.baseConnection.getDateMapping() == 0)
        {
          result = 7;
          break;
        }
        // fall through

      case Types.TIME:
      case Types.TIMESTAMP:
        result = 10;
        break;

      default:
        break;
    }
    return (short) result;
  }

  /**
   * Returns one column per descriptor entry, in order; the server's parameter description is
   * consulted only for the statement types tested below or when forceTypes is set.
   */
  public static BoundColumn[] createColumns(ColumnDescriptor descriptor, DescriptorList parameters, int statementType, ExecutionContext context, boolean forceTypes)
    throws SQLException
  {
    int count = descriptor.getCount();
    BoundColumn[] columns = new BoundColumn[count];

    InformixImplConnection connection = context.getConnection();
    for(int index = 0; index < count; index++)
    {
      BoundColumn column = new BoundColumn(connection);
      columns[index] = column;

      // Accessors are addressed by 1-based column number; the second argument selects accessor set
      // 1 or 2.
      column.row = descriptor.getAccessor(index + 1, 1);
      column.altRow = descriptor.getAccessor(index + 1, 2);
      column.hasRow = column.row != null;
      column.hasAltRow = column.altRow != null;
      if(column.hasRow)
      {
        column.type = column.row.sqlType;
        column.nativeType = toInformixType(column.type, connection);
        column.mode = column.row.getValueType();
        column.nullFlag = column.row.isNull() ? -1 : 0;
        column.length = lengthForType(column.nativeType);
        column.errors = context.errorHandler;
        column.resources = context.lobManager;
      }
      else
      {
        column.type = column.altRow.sqlType;
        column.nativeType = toInformixType(column.type, connection);
        column.mode = column.altRow.getValueType();
        column.nullFlag = -1;
        column.length = lengthForType(column.nativeType);
        column.errors = context.errorHandler;
        column.resources = context.lobManager;
      }

      // The override applies only when the parameter list describes this index, so a short list
      // leaves later columns on their JDBC-mapped code.
      if(parameters != null && parameters.getCount(0) > index
        && (statementType == 6 || statementType == 33 || statementType == 4 || forceTypes))
      {
        InformixColumn parameter = (InformixColumn) parameters.getDescriptor(index + 1);
        // length is not recomputed after an override and keeps what lengthForType gave for the
        // JDBC-mapped code. Code 45 keeps the mapped code, 43 becomes 0, and unlisted codes are
        // taken only when the value type is 9.
        switch(parameter.typeCode)
        {
          case 0:
          case 12:
          case 15:
          case 16:
          case 13:
            column.nativeType = parameter.typeCode;
            break;

          case 8:
            column.nativeType = 8;
            break;

          case 5:
            column.nativeType = 5;
            break;

          case 45:
            break;

          case 11:
            column.nativeType = parameter.typeCode;
            break;

          case 43:
            column.nativeType = 0;
            break;

          case 44:
            column.nativeType = parameter.typeCode;
            column.subtype = parameter.extendedTypeId;
            break;

          default:
            int valueType;
            if(column.hasRow)
              valueType = column.row.getValueType();
            else
              valueType = column.altRow.getValueType();
            if(valueType == 9)
              column.nativeType = parameter.typeCode;
            break;
        }
      }
    }

    return columns;
  }

  /**
   * Shares one PacketWriter across all columns; code 44 columns with a subtype other than 10 or 11
   * are left untouched.
   */
  public static void writeLobs(BoundColumn[] columns, ExecutionContext context)
    throws InformixException, SQLException
  {
    ErrorHandler errorHandler = context.errorHandler;
    try
    {
      PacketWriter writer = new PacketWriter(context, null);

      int count = columns.length;
      for(int index = 0; index < count; index++)
        if(columns[index].nullFlag != -1
          && columns[index].nativeType == 44)
        {
          if(columns[index].subtype == 10)
            columns[index].writeBlob(context, writer);
          else if(columns[index].subtype == 11)
            columns[index].writeClob(context, writer);
        }
    }
    catch(IOException e)
    {
      throw errorHandler.convert(e);
    }
  }

  /**
   * Opens a large object whose locator is returned in a 72-byte buffer and streams the text into
   * it. Empty text skips the data exchange, yet the handle is still closed and the value still
   * becomes a locator.
   */
  public void writeClob(ExecutionContext context, PacketWriter writer)
    throws InformixException, SQLException, IOException
  {
    PacketOutput output = context.getOutput();
    PacketControl control = context.getControl();
    MessageHeader header = context.getMessageHeader();

    ErrorHandler errorHandler = context.errorHandler;

    byte[] locator = new byte[72];
    int lobHandle = MessageHeader.openLob(header, writer, locator);

    Object source = null;
    int valueLength;
    switch(mode)
    {
    case 18:
      source = row.getCharacterStream(-1, context.getConnection().baseConnection, errorHandler);
      valueLength = (int) ((CharLob) source).getLength();
      break;

    case 15:
      source = row.getAsciiStream(-1, context.getConnection().baseConnection, errorHandler);
      valueLength = (int) ((SizedInputStream) source).getLength();
      break;

    default:
      String text = row.getString(-1, errorHandler);
      valueLength = text.length();
      source = new StringReader(text);
      break;
    }

    if(valueLength > 0)
    {
      CharConverter converter = output.getConverter();
      if(source instanceof Reader)
      {
        Reader reader = (Reader) source;
        if(!converter.isFixedWidth())
        {
          // The encoded size is unknown up front, so encode into a temporary buffer first
          TempLobBuffer buffer = new TempLobBuffer();
          // release runs in finally, so the temporary buffer is freed even when conversion or
          // sending fails.
          try
          {
            converter.convert(reader, valueLength, buffer.getOutputStream());

            InputStream encoded = buffer.getInputStream();
            InformixChunkedOutputStream lobStream =
              new InformixChunkedOutputStream(lobHandle, output, valueLength);

            // Copies in 32000-byte reads until the encoded stream reports end of data.
            byte[] chunk = new byte[32000];
            int read;
            while((read = encoded.read(chunk, 0, 32000)) >= 0)
              lobStream.write(chunk, 0, read);
            lobStream.close();
          }
          finally
          {
            buffer.release();
          }
        }
        else
        {
          // A fixed-width encoding sizes the stream up front: 10 characters at 2 bytes per
          // character give 20 bytes. The converter still takes the 10 characters.
          int byteLength = valueLength * converter.getMaxBytesPerChar();
          InformixChunkedOutputStream lobStream =
            new InformixChunkedOutputStream(lobHandle, output, byteLength);

          converter.convert(reader, valueLength, lobStream);
          lobStream.close();
        }
      }
      else
      {
        // Only an ASCII stream reaches this branch; its bytes go out unconverted.
        InputStream input = (InputStream) source;

        InformixChunkedOutputStream lobStream =
          new InformixChunkedOutputStream(lobHandle, output, valueLength);

        int remaining = valueLength;
        try
        {
          byte[] chunk = new byte[32000];

          // Exactly valueLength bytes are copied, over as many reads as the stream needs. A stream
          // that ends before valueLength bytes ends the copy with error 1002.
          while(remaining > 0)
          {
            int wanted = Math.min(remaining, chunk.length);
            int read = input.read(chunk, 0, wanted);
            if(read < 0)
              throw new InformixException(1002);

            lobStream.write(chunk, 0, read);

            remaining -= read;
          }

          lobStream.close();
        }
        catch(IOException e)
        {
          throw errorHandler.convert(e);
        }
      }

      // After the data, a packet of type 12 is sent and flushed, and two responses are read with 6
      // control bytes skipped in between; the same sequence follows in writeBlob.
      writer.writePacket(12);
      writer.flush();
      writer.readResponse();
      control.skip(6);

      writer.readResponse();
    }

    // Runs for empty values too, so every opened handle is closed when no exception is thrown.
    MessageHeader.closeLob(header, writer, lobHandle);

    // writeValue sees mode 20 and an InformixClobLocator and writes its 72 locator bytes directly.
    row.setValue(20, new InformixClobLocator(context, locator));
    mode = 20;
  }

  /**
   * Same sequence as writeClob for bytes. Mode 19 expects a BlobValue, mode 14 a sized binary
   * stream, and any other mode a byte array.
   */
  public void writeBlob(ExecutionContext context, PacketWriter writer)
    throws InformixException, SQLException, IOException
  {
    PacketOutput output = context.getOutput();
    PacketControl control = context.getControl();
    MessageHeader header = context.getMessageHeader();

    ErrorHandler errorHandler = context.errorHandler;

    byte[] locator = new byte[72];
    int lobHandle = MessageHeader.openLob(header, writer, locator);

    InputStream source = null;
    int valueLength;
    switch(mode)
    {
    case 19:
      source = ((BlobValue) row.getObject()).getBinaryStream();
      valueLength = (int) ((SizedInputStream) source).getLength();
      break;

    case 14:
      source = row.getBinaryStream(-1, context.getConnection().baseConnection, errorHandler);
      valueLength = (int) ((SizedInputStream) source).getLength();
      break;

    default:
      byte[] bytes = row.getBytes(-1, errorHandler);
      source = new ByteArrayInputStream(bytes);
      valueLength = bytes.length;
      break;
    }

    if(valueLength > 0)
    {
      InformixChunkedOutputStream lobStream =
        new InformixChunkedOutputStream(lobHandle, output, valueLength);

      byte[] chunk = new byte[32000];
      int read;
      // Copies until end of stream rather than stopping at valueLength.
      while((read = source.read(chunk, 0, 32000)) >= 0)
        lobStream.write(chunk, 0, read);
      lobStream.close();

      writer.writePacket(12);
      writer.flush();
      writer.readResponse();

      control.skip(6);

      writer.readResponse();
    }

    MessageHeader.closeLob(header, writer, lobHandle);

    // writeValue sees mode 19 and an InformixBlobLocator and writes its 72 locator bytes directly.
    row.setValue(19, new InformixBlobLocator(context, locator));
    mode = 19;
  }

  /**
   * Example: three columns with one non-null code 12 column write count 3, three headers and
   * values, then 41, 1, that column's body, 39, 0. Without such columns the output ends after the
   * values.
   */
  public static void writeColumns(BoundColumn[] columns, ExecutionContext context)
    throws InformixException, SQLException
  {
    int version = context.getConnection().versionNumber;
    PacketOutput output = context.getOutput();

    List lobColumns = new ArrayList();

    int count = columns.length;
    output.writeShort(count);

    for(int index = 0; index < count; index++)
    {
      columns[index].writeValue(output, version);

      // Collected in column order, so the bodies follow the same order as the 56-byte placeholders
      // written by writeValue.
      if((columns[index].nativeType == 12
        || columns[index].nativeType == 11)
        && columns[index].nullFlag != -1)
        lobColumns.add(columns[index]);
    }

    int lobCount = lobColumns.size();
    if(lobCount == 0)
      return;

    output.writeShort(41);

    output.writeShort(lobCount);

    for(int index = 0; index < lobCount; index++)
      ((BoundColumn) lobColumns.get(index)).writeLargeObject(output);

    output.writeShort(39);

    output.writeShort(0);
  }

  /**
   * Writes one body through a ChunkedOutputStream; closing that stream finishes the body. Code 12
   * text is encoded with the output's converter, and code 11 bytes are copied in 32000-byte reads
   * until end of stream.
   */
  private final void writeLargeObject(PacketOutput output)
    throws InformixException, SQLException
  {
    try
    {
      if(row.isNull())
        return;

      ChunkedOutputStream stream = new ChunkedOutputStream(output);
      if(nativeType == 12)
      {
        switch(mode)
        {
        case 18:
          CharLob reader = (CharLob) row.getCharacterStream(-1, null, errors);
          output.getConverter().convert(reader, (int) reader.getLength(), stream);
          break;

        case 15:
          SizedInputStream asciiStream = (SizedInputStream) row.getAsciiStream(-1, null, errors);
          output.getConverter().convertAscii(asciiStream, (int) asciiStream.getLength(), stream);
          break;

        default:
          String text = row.getString(-1, errors);
          output.getConverter().convert(new StringReader(text), text.length(), stream);
          break;
        }
      }
      else if(nativeType == 11)
      {
        InputStream source = null;
        switch(mode)
        {
        case 14:
          source = row.getBinaryStream(-1, null, errors);
          break;

        default:
          source = new ByteArrayInputStream(row.getBytes(-1, errors));
          break;
        }

        byte[] chunk = new byte[32000];
        int read;
        while((read = source.read(chunk, 0, 32000)) >= 0)
          stream.write(chunk, 0, read);
      }

      stream.close();
    }
    catch(IOException e)
    {
      throw errors.convert(e);
    }
  }

  // Informix DECIMAL: a sign/exponent byte followed by base-100 digit pairs
  private final void writeDecimal(PacketOutput output, BigDecimal value, int maxDigits)
    throws InformixException, SQLException
  {
    // Example: 12.34 gives digits 1234, scale 2 and exponent 2, hence byte 65 | 0x80 = 193, pairs
    // 12 and 34, length short 3 and a pad byte.
    int signum = value.signum();
    int scale = value.scale();
    BigInteger digits = value.unscaledValue().abs();
    int digitCount = digits.toString().length();
    // Negatives are sent in hundred's complement: one is subtracted here, and each pair later
    // becomes 99 minus itself. For example, -5 becomes text 04, so the pair byte is 95.
    if(signum == -1)
      digits = digits.add(BigInteger.valueOf(-1L));

    StringBuilder text = new StringBuilder(digits.toString());

    // Subtracting one can lose a digit (100 becomes 99); the leading zero inserted below restores
    // the original width.
    boolean shortened = text.length() < digitCount;

    // Excess low-order digits are dropped and the scale shrinks by the same count: 40 digits at
    // scale 10 keep 36 digits at scale 6.
    if(digitCount > maxDigits)
    {
      text.setLength(shortened ? maxDigits - 1 : maxDigits);
      scale -= digitCount - maxDigits;
      digitCount = maxDigits;
    }

    if(shortened)
      text.insert(0, '0');

    int exponent = digitCount - scale;
    // Each byte holds two digits, so an odd exponent gets a leading zero to keep the digit pairs
    // aligned on the decimal point.
    if((exponent % 2) != 0)
    {
      digitCount++;
      exponent++;
      text.insert(0, '0');
    }

    // Negatives are padded with 9 so that the complement step turns the pad digit into 0.
    if((digitCount % 2) == 1)
    {
      digitCount++;
      if(signum < 0)
        text.append('9');
      else
        text.append('0');
    }

    // The exponent is counted in pairs and biased by 64. Negatives invert its low seven bits,
    // positives set the top bit, and zero gets neither.
    exponent = exponent / 2;
    exponent += 64;

    if(signum == -1)
      exponent ^= 0x7f;
    if(signum == 1)
      exponent |= 0x80;

    digitCount /= 2;
    // The length counts the exponent byte plus one byte per pair.
    output.writeShort(digitCount + 1);
    output.writeByte(exponent);

    for(int pair = 0; pair < digitCount; pair++)
    {
      int pairValue = (text.charAt(pair << 1) - 48) * 10
        + (text.charAt((pair << 1) + 1) - 48);
      if(signum == -1)
        pairValue = 99 - pairValue;
      output.writeByte(pairValue);
    }

    // One exponent byte plus an even number of pairs is odd, so a pad byte keeps the body
    // even-length.
    if(digitCount % 2 == 0)
      output.writeByte(0);
  }

  /**
   * Writes the type code, the extended type names for 45 and 44, the null flag, then the length
   * and the encoded value.
   */
  private final void writeValue(PacketOutput output, int version)
    throws InformixException, SQLException
  {
    output.writeShort(nativeType);
    if(nativeType == 45)
    {
      output.writeString("informix");
      output.writeString("boolean\0");
    }
    else if(nativeType == 44)
    {
      output.writeString("informix");
      if(subtype == 11)
        output.writeString("clob");
      else
        output.writeString("blob");
      length = 72;
    }
    output.writeShort(nullFlag);
    if(nullFlag == -1)
    {
      output.writeShort(0);
      return;
    }

    // With date mapping 0, time values get encode(6, 106) and timestamp values encode(19, 15);
    // other value types keep length 0. Any other mapping always uses encode(19, 15).
    if(nativeType == 10)
      if(connection.baseConnection.getDateMapping() == 0)
      {
        if(row.getValueType() == 12
          || (row.getValueType() == 10 && row.sqlType == Types.TIME))
          length = Qualifier.encode(6, 106);
        if(row.getValueType() == 13
          || (row.getValueType() == 10 && row.sqlType == Types.TIMESTAMP))
          length = Qualifier.encode(19, 15);
      }
      else
        length = Qualifier.encode(19, 15);

    output.writeShort(length);
    switch(nativeType)
    {
      // The sign goes out as a short, then the magnitude as two ints, low word first: -5 writes
      // -1, 5, 0.
      case 17:
        long longValue = row.getLong(errors);
        if(longValue >= 0L)
        {
          output.writeShort(1);
        }
        else
        {
          output.writeShort(-1);
          longValue = 0L - longValue;
        }
        output.writeInt((int) (longValue & 0xffffffff));
        output.writeInt((int) (longValue >> 32));
        break;

      case 1:
        output.writeShort(row.getShort(errors));
        break;

      case 2:
        output.writeInt(row.getInt(errors));
        break;

      // Below 9020 the float and double branches fall through and are sent as decimals of at most
      // 36 digits.
      case 4:
        if(version >= 9020)
        {
          output.writeFloat(row.getFloat(errors));
          break;
        }
        // fall through

      case 3:
        if(version >= 9020)
        {
          output.writeDouble(row.getDouble(errors));
          break;
        }
        // fall through

      case 5:
      case 8:
        writeDecimal(output, row.getBigDecimal(errors), 36);
        break;

      case 7:
        // Informix DATE counts days from 1899-12-31
        Date date = row.getDate(errors);
        long millis = date.getTime();
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        // The zone and DST offsets move local midnight onto its own day before dividing by
        // milliseconds per day; epoch millisecond 0 with no offset gives 25568.
        output.writeInt((int) ((millis + dateCalendar.get(Calendar.ZONE_OFFSET) + dateCalendar.get(Calendar.DST_OFFSET)) / 86400000L) + 25568);
        break;

      case 10:
        if(connection.baseConnection.getDateMapping() == 0
          && (row.getValueType() == 12
           || (row.getValueType() == 10 && row.sqlType == Types.TIME)))
        {
          Time time = row.getTime(errors);
          Calendar timeCalendar = Calendar.getInstance();
          timeCalendar.setTime(time);

          // Three one-byte fields (hour, minute, second) follow a start byte. Four bytes total
          // need no pad.
          int fieldCount = 3;
          int field = 195;
          output.writeShort(fieldCount + 1);
          output.writeByte(field);
          // field starts at 195 and counts down, so exactly hour, minute and second are written,
          // and the case for 192 is never reached.
          for(int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++)
          {
            switch(field)
            {
              case 195:
                output.writeByte(timeCalendar.get(Calendar.HOUR_OF_DAY));
                break;

              case 194:
                output.writeByte(timeCalendar.get(Calendar.MINUTE));
                break;

              case 193:
                output.writeByte(timeCalendar.get(Calendar.SECOND));
                break;

              case 192:
                output.writeByte(0);
                break;
            }
            field--;
          }
        }
        else
        {
          DateTimeValue timestamp = row.getTimestamp(errors);

          // Ten fields run from 199 down to 190: century, year within century, 1-based month, day,
          // hour, minute, second, then the nanoseconds as three two-digit pairs, so 123456789
          // yields 12, 34 and 56.
          int fieldCount = 10;
          int field = 199;
          output.writeShort(fieldCount + 1);
          output.writeByte(field);
          for(int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++)
          {
            switch(field)
            {
              case 199:
                output.writeByte(timestamp.getYear() / 100);
                break;

              case 198:
                output.writeByte(timestamp.getYear() % 100);
                break;

              case 197:
                output.writeByte(timestamp.getMonth() + 1);
                break;

              case 196:
                output.writeByte(timestamp.getDay());
                break;

              case 195:
                output.writeByte(timestamp.getHour());
                break;

              case 194:
                output.writeByte(timestamp.getMinute());
                break;

              case 193:
                output.writeByte(timestamp.getSecond());
                break;

              case 192:
                output.writeByte(timestamp.getNanos() / 10000000 % 100);
                break;

              case 191:
                output.writeByte(timestamp.getNanos() / 100000 % 100);
                break;

              case 190:
                output.writeByte(timestamp.getNanos() / 1000 % 100);
                break;
            }

            field--;
          }

          // A start byte plus ten fields is odd, so the pad byte is always written here.
          if(fieldCount % 2 == 0)
            output.writeByte(0);
        }
        break;

      case 0:
      case 13:
      case 15:
      case 16:
        // An odd count returned by writeString gets a zero pad byte, keeping the value
        // even-length.
        if(output.writeString(row.getString(-1, errors)) % 2 == 1)
          output.writeByte(0);
        break;

      case 11:
      case 12:
        // Only a 56-byte zero placeholder goes here; writeColumns sends the actual content after
        // the 41 marker.
        output.writeFill((byte) 0, 56);
        break;

      case 44:
        // A bare locator is written whole. A wrapped one gets a 72 length int and then its first
        // 68 bytes, and both forms are followed by int 0. Modes other than 19 and 20 write nothing
        // after the length.
        if(mode == 20)
        {
          if((row.getObject() instanceof InformixClobLocator))
            output.writeBytes(((InformixClobLocator) row.getObject()).getLocator(), 0,
              72);
          else
          {
            output.writeInt(72);
            output.writeBytes(((InformixClobLocator)
              ((LobWrapper) row.getObject()).getLocator()).getLocator(), 0,
              68);
          }
          output.writeInt(0);
        }
        else if(mode == 19)
        {
          if((row.getObject() instanceof InformixBlobLocator))
            output.writeBytes(((InformixBlobLocator) row.getObject()).getLocator(), 0,
              72);
          else
          {
            output.writeInt(72);
            output.writeBytes(((InformixBlobLocator)
              ((BlobValue) row.getObject()).getLocator()).getLocator(), 0,
              68);
          }
          output.writeInt(0);
        }
        break;

      case 45:
        // A length of 1, the value byte, then a zero pad byte.
        output.writeInt(1);
        output.writeByte(row.getBoolean(errors) ? 1 : 0);
        output.writeByte(0);
        break;
    }
  }
}
