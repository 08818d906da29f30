/*
 * Stand-in for an Informix database server, used by the tests and the README. Own code, written
 * from what the driver sends and reads (its sqli package, BoundColumn, InformixStatementExecutor):
 * it speaks the wire protocol on a loopback port, keeps its data in embedded in-memory SQL
 * databases, and translates only the Informix words the driver and its tests use.
 */
package com.obvivio.standin;

import java.io.*;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.Charset;
import java.sql.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.*;

public class InformixStandIn {
  static final AtomicLong SEQ = new AtomicLong();
  static final Map<String, String> VER = Map.of("major", "'12'", "minor", "'10'", "os", "'F'", "level", "'C5'");
  static final int CI = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
  static final Pattern DBV = p("dbinfo\\s*\\(\\s*'version'\\s*,\\s*'(\\w+)'\\s*\\)"),
    SQ1 = p("dbinfo\\s*\\(\\s*'sqlca.sqlerrd1'\\s*\\)"),
    SQ8 = p("dbinfo\\s*\\(\\s*'(serial8|bigserial)'\\s*\\)"),
    FIRST = p("\\bselect\\s+first\\s+(\\d+)"),
    SPEC = p("\\s*(begin|commit|rollback|set\\s+isolation|database)\\b.*"),
    SIG = p("\\s*(function|procedure)\\s+([\\w.]+)\\s*\\(.*"),
    EXEC = p("\\s*execute\\s+(?:procedure|function)\\s+([\\w.]+)\\s*(?:\\((.*)\\))?\\s*;?\\s*"),
    CREATE = p("\\s*create\\s+table\\s+([\\w.\"]+)\\s*\\((.*)\\).*"),
    COLDEF = p("(\"[^\"]+\"|\\w+)\\s+(datetime\\s+(\\w+)\\s+to\\s+(\\w+)(?:\\s*\\(\\s*(\\d+)\\s*\\))?|double\\s+precision|\\w+)"
      + "(?:\\s*\\(\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\))?"),
    INS = p("\\s*insert\\s+into\\s+([\\w.\"]+)\\s*(?:\\(([^)]*)\\))?\\s*values\\s*\\((.*)\\)\\s*;?\\s*"),
    TAB = p("\\s*(?:insert\\s+into|update)\\s+([\\w.\"]+).*"),
    LHS = p("(\\w+)\\s*(?:=|<>|!=|<=|>=|<|>)\\s*$"),
    LIT = p("\u0001(\\d+)\u0001");

  final ServerSocket ss;
  final String server;
  final Map<String, String> users, locales = new LinkedHashMap<>(), urls = new HashMap<>();
  final Map<String, int[]> cat = new ConcurrentHashMap<>(); // "db|TABLE|COLUMN" -> {type, extType}
  final Map<Long, byte[]> lobs = new ConcurrentHashMap<>();  // smart LOBs by id
  final AtomicLong lobIds = new AtomicLong();
  final Set<Socket> socks = ConcurrentHashMap.newKeySet();

  static Pattern p(String re) {
    return Pattern.compile(re, CI);
  }

  public static void main(String[] a) throws Exception {
    int port = 9088;
    String srv = "standin";
    Map<String, String> u = new LinkedHashMap<>(), d = new LinkedHashMap<>();
    for (int i = 0; i < a.length; i += 2) {
      String v = i + 1 < a.length ? a[i + 1] : "";
      int c = v.indexOf(':');
      if (a[i].equals("--port")) port = Integer.parseInt(v);
      else if (a[i].equals("--server")) srv = v;
      else if (c > 0 && a[i].equals("--user")) u.put(v.substring(0, c), v.substring(c + 1));
      else if (c > 0 && a[i].equals("--db")) d.put(v.substring(0, c), v.substring(c + 1));
      else throw new IllegalArgumentException("usage: [--port N] [--server NAME] [--user NAME:PASSWORD]... [--db NAME:LOCALE]...");
    }
    if (u.isEmpty()) u.put("informix", "informix");
    if (d.isEmpty()) {
      d.put("testdb", "en_US.819");
      d.put("utf8db", "en_US.utf8");
    }
    InformixStandIn s = start(port, srv, u, d);
    System.out.println("Informix stand-in '" + srv + "' listening on 127.0.0.1:" + s.getPort());
    Thread.currentThread().join();
  }

  public static InformixStandIn start(int port, String server, Map<String, String> users, Map<String, String> databases)
    throws IOException, SQLException {
    return new InformixStandIn(port, server, users, databases);
  }

  InformixStandIn(int port, String server, Map<String, String> users, Map<String, String> dbs) throws IOException, SQLException {
    this.server = server;
    this.users = new HashMap<>(users);
    locales.put("sysmaster", "en_US.819");
    dbs.forEach((k, v) -> locales.put(k.toLowerCase(), v));
    long n = SEQ.incrementAndGet();
    int i = 0;
    for (String db : locales.keySet()) {
      String url = "jdbc:h2:mem:standin" + n + "_" + i++ + ";DB_CLOSE_DELAY=-1";
      urls.put(db, url);
      try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
        s.execute("CREATE SCHEMA informix");
        s.execute("CREATE TABLE informix.systables(tabid INT, tabname VARCHAR(128), owner VARCHAR(32), site VARCHAR(128))");
        PreparedStatement p = c.prepareStatement("INSERT INTO informix.systables VALUES(?, ?, 'informix', ?)");
        insert(p, 1, "systables", "");
        insert(p, 90, " GL_COLLATE", "GLS   " + locales.get(db));
        if (db.equals("sysmaster")) {
          s.execute("CREATE TABLE sysdbslocale(dbs_dbsname VARCHAR(128), dbs_collate VARCHAR(32))");
          p = c.prepareStatement("INSERT INTO sysdbslocale VALUES(?, ?)");
          for (Map.Entry<String, String> e : locales.entrySet()) insert(p, e.getKey(), e.getValue());
        }
      }
    }
    ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    daemon(() -> {
      try {
        while (true) {
          Socket so = ss.accept();
          socks.add(so);
          daemon(() -> new Session(so).run());
        }
      } catch (IOException e) {
        // closed
      }
    });
  }

  static void insert(PreparedStatement p, Object... v) throws SQLException {
    for (int i = 0; i < v.length; i++) p.setObject(i + 1, v[i]);
    p.execute();
  }

  static void daemon(Runnable r) {
    Thread t = new Thread(r);
    t.setDaemon(true);
    t.start();
  }

  public int getPort() {
    return ss.getLocalPort();
  }

  public void close() {
    try {
      ss.close();
    } catch (IOException e) {
      // ignore
    }
    for (Socket s : socks) try {
      s.close();
    } catch (IOException e) {
      // ignore
    }
    for (String u : urls.values()) try (Connection c = DriverManager.getConnection(u)) {
      c.createStatement().execute("SHUTDOWN");
    } catch (SQLException e) {
      // ignore
    }
  }

  static SQLException sqlx(int code, String msg) {
    return new SQLException(msg, "IX000", code);
  }

  static Charset charset(String locale) {
    return locale.toLowerCase().matches(".*utf-?8") ? UTF_8 : ISO_8859_1;
  }

  static String tname(String n) {
    n = n.substring(n.lastIndexOf('.') + 1);
    return n.startsWith("\"") ? n.replace("\"", "") : n.toUpperCase();
  }

  static List<String> split(String s) {
    List<String> r = new ArrayList<>();
    int d = 0, st = 0;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '(') d++;
      else if (c == ')') d--;
      else if (c == ',' && d == 0) {
        r.add(s.substring(st, i));
        st = i + 1;
      }
    }
    r.add(s.substring(st));
    return r;
  }

  /** Informix column type -> {embedded SQL type, type code, extended type}, or null when not an Informix type word. */
  static Object[] informixType(String w, String a, String b, String dtStart, String dtEnd, String frac) {
    w = w.toLowerCase().replaceAll("\\s+", " ");
    if (dtStart != null)
      return dtStart.equalsIgnoreCase("hour") ? new Object[] {"TIME", 10, 0}
        : new Object[] {"TIMESTAMP(" + (frac != null ? frac : dtEnd.equalsIgnoreCase("fraction") ? "3" : "0") + ")", 10, 0};
    String n = a == null ? "" : "(" + a + ")";
    switch (w) {
      case "serial": return new Object[] {"INTEGER GENERATED BY DEFAULT AS IDENTITY", 6, 0};
      case "serial8": case "bigserial": return new Object[] {"BIGINT GENERATED BY DEFAULT AS IDENTITY", 18, 0};
      case "int8": case "bigint": return new Object[] {"BIGINT", 17, 0};
      case "int": case "integer": return new Object[] {"INTEGER", 2, 0};
      case "smallint": return new Object[] {"SMALLINT", 1, 0};
      case "money": return new Object[] {"DECIMAL(" + (a == null ? 16 : a) + "," + (b == null ? 2 : b) + ")", 8, 0};
      case "decimal": case "dec": case "numeric":
        return new Object[] {b != null ? "DECIMAL(" + a + "," + b + ")" : "DECFLOAT(" + (a == null ? 16 : a) + ")", 5, 0};
      case "float": case "double precision": return new Object[] {"DOUBLE PRECISION", 3, 0};
      case "smallfloat": case "real": return new Object[] {"REAL", 4, 0};
      case "char": case "character": return new Object[] {"CHAR" + n, 0, 0};
      case "nchar": return new Object[] {"CHAR" + n, 15, 0};
      case "varchar": return new Object[] {"VARCHAR" + (a == null ? "(255)" : n), 13, 0};
      case "nvarchar": return new Object[] {"VARCHAR" + (a == null ? "(255)" : n), 16, 0};
      case "lvarchar": return new Object[] {"VARCHAR" + (a == null ? "(2048)" : n), 40, 0};
      case "date": return new Object[] {"DATE", 7, 0};
      case "boolean": return new Object[] {"BOOLEAN", 45, 0};
      case "text": return new Object[] {"CLOB", 12, 0};
      case "byte": return new Object[] {"BLOB", 11, 0};
      case "blob": return new Object[] {"BIGINT", 44, 10};
      case "clob": return new Object[] {"BIGINT", 44, 11};
      default: return null;
    }
  }

  /** JDBC type of a result or parameter -> {type code, extType, length, precision, scale, nullable}. */
  static int[] fromJdbcType(int jt, int p, int s, String tn) {
    int t = 13, l = p = Math.min(p, 32767);
    switch (jt) {
      case Types.CHAR: t = 0; break;
      case Types.SMALLINT: case Types.TINYINT: t = 1; l = 2; p = 5; break;
      case Types.INTEGER: t = 2; l = 4; p = 10; break;
      case Types.BIGINT: t = 17; l = 10; p = 19; break;
      case Types.NUMERIC: case Types.DECIMAL:
        p = Math.min(p, 32);
        s = tn.startsWith("DECF") || s > p || s < 0 ? 255 : s;
        return new int[] {5, 0, p << 8 | s, p, s, 1};
      case Types.DOUBLE: case Types.FLOAT: t = 3; l = 8; break;
      case Types.REAL: t = 4; l = 4; break;
      case Types.DATE: t = 7; l = 4; p = 10; break;
      case Types.TIME: return new int[] {10, 0, 6 << 8 | 106, 6, 0, 1};           // hour to second
      case Types.TIMESTAMP: return new int[] {10, 0, 19 << 8 | 15, 19, 5, 1};     // year to fraction(5)
      case Types.BOOLEAN: case Types.BIT: t = 45; l = 1; p = 1; break;
      case Types.CLOB: t = 12; l = 56; p = 0; break;
      case Types.BLOB: case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: t = 11; l = 56; p = 0; break;
      default: break;
    }
    return new int[] {t, 0, l, p, 0, 1};
  }

  static BigDecimal decode(int e, byte[] pairs) {
    boolean neg = (e & 0x80) == 0, zero = true;
    BigInteger m = BigInteger.ZERO;
    for (byte b : pairs) {
      zero &= b == 0;
      m = m.multiply(BigInteger.valueOf(100)).add(BigInteger.valueOf(neg ? 99 - b : b));
    }
    if (zero) return BigDecimal.ZERO;
    if (neg) m = m.add(BigInteger.ONE).negate();
    int ex = ((e & 0x7f) ^ (neg ? 0x7f : 0)) - 64;
    BigDecimal r = new BigDecimal(m, 2 * (pairs.length - ex));
    return r.scale() < 0 ? r.setScale(0) : r;
  }

  static void encode(DataOutputStream w, BigDecimal v) throws IOException {
    int sg = v.signum();
    if (sg == 0) {
      w.writeShort(2);
      w.writeShort(0xC100);
      return;
    }
    v = v.abs().stripTrailingZeros();
    int s = v.scale();
    BigInteger u = v.unscaledValue();
    if (s % 2 != 0) {
      u = u.multiply(BigInteger.TEN);
      s++;
    }
    String d = u.toString();
    int id = d.length() - s;
    if (id % 2 != 0) {
      d = "0" + d;
      id++;
    }
    int k = d.length() / 2;
    if (sg < 0) d = String.format("%0" + d.length() + "d", new BigInteger(d).subtract(BigInteger.ONE));
    w.writeShort(k + 1);
    w.writeByte(sg > 0 ? (id / 2 + 64) | 0x80 : (id / 2 + 64) ^ 0x7f);
    for (int i = 0; i < k; i++) {
      int pr = Integer.parseInt(d.substring(2 * i, 2 * i + 2));
      w.writeByte(sg > 0 ? pr : 99 - pr);
    }
    if (k % 2 == 0) w.writeByte(0);
  }

  static class Prepared {
    int id, type;
    String sql, code, rn, tab;
    boolean special, more;
    PreparedStatement ps;
    ResultSet rs;
    int[][] cols = new int[0][];
    Object[] vals;
  }

  class Session {
    final Socket so;
    BufferedInputStream bin;
    DataInputStream in;
    ByteArrayOutputStream ob = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(ob);
    Charset cs = ISO_8859_1;
    Connection c;
    String db = "", dorder = "YMD";
    Pattern dpat;
    boolean delim, err, routineSelected, y2;
    int lastId, lastFd, routineId, routineParams;
    long serialValue, serial8Value;
    Prepared bound;
    Object[] routineValues = new Object[0], out = new Object[0];
    int[] valueTypes, routineTypes = new int[0], outTypes = new int[0], outInfo = new int[0];
    final Map<Integer, Prepared> sts = new HashMap<>();
    final Map<Integer, String> routines = new HashMap<>();
    final Map<Integer, byte[]> blobs = new HashMap<>(); // TEXT/BYTE values sent in rows, by descriptor id
    final Map<Integer, long[]> fds = new HashMap<>();   // open smart LOB fd -> {lob id, position}

    Session(Socket so) {
      this.so = so;
    }

    void run() {
      try {
        bin = new BufferedInputStream(so.getInputStream());
        in = new DataInputStream(bin);
        OutputStream sout = new BufferedOutputStream(so.getOutputStream());
        while (true) {
          err = false;
          ob.reset();
          for (int code; (code = in.readShort()) != 12; ) {
            if (code == 11) return;
            try {
              msg(code);
            } catch (SQLException e) {
              error(e);
            } catch (RuntimeException e) {
              error(sqlx(-999, e.toString()));
            }
          }
          o.writeShort(12);
          ob.writeTo(sout);
          sout.flush();
        }
      } catch (IOException e) {
        // session ends
      } finally {
        try {
          so.close();
          if (c != null) c.close();
        } catch (IOException | SQLException e) {
          // ignore
        }
        socks.remove(so);
      }
    }

    void error(SQLException e) throws IOException {
      if (err) return;
      err = true;
      int k = e.getErrorCode();
      int code = k < 0 ? k : k == 42102 || k == 42103 || k == 42104 ? -206 : k == 42122 ? -217
        : k == 42000 || k == 42001 ? -201 : k == 23505 ? -268 : k == 23502 ? -391 : k == 22018 ? -1213
        : k == 90022 ? -674 : k == 42101 ? -310 : -999;
      o.writeShort(13);
      o.writeShort(code);
      o.writeShort(0);
      str(o, String.valueOf(e.getMessage()));
    }

    byte[] bytes(int n) throws IOException {
      byte[] b = new byte[n];
      in.readFully(b);
      return b;
    }

    String str() throws IOException {
      return new String(bytes(in.readShort()), cs);
    }

    void str(DataOutputStream w, String s) throws IOException {
      byte[] b = s.getBytes(cs);
      w.writeShort(b.length);
      w.write(b);
    }

    Connection c() throws SQLException {
      if (c == null) throw sqlx(-349, "Database not selected yet.");
      return c;
    }

    void msg(int code) throws IOException, SQLException {
      switch (code) {
        case 1: login(); break;
        case 2: {
          String sql = str();
          if (!err) prepare(sql);
          break;
        }
        case 3: {
          int id = in.readInt();
          Object[] v = values();
          if (err) return;
          bound = st(id);
          bound.vals = v;
          routineSelected = false;
          break;
        }
        case 5: if (!err) execute(); break;
        case 6: if (!err) open(); break;
        case 7: {
          String sql = str();
          if (err) return;
          int n = 0;
          if (SPEC.matcher(sql).matches()) special(sql);
          else {
            Prepared s = translate(sql);
            n = exec(s);
            s.ps.close();
          }
          o.writeShort(15);
          o.writeInt(n);
          break;
        }
        case 9: fetch(in.readInt(), in.readInt(), in.readInt()); break;
        case 10: {
          Prepared s = sts.remove(in.readInt());
          if (s != null && s.ps != null) s.ps.close();
          if (s == bound) bound = null;
          break;
        }
        case 4: break;
        case 38: {
          byte[] d = blobs.getOrDefault(new DataInputStream(new ByteArrayInputStream(bytes(56))).readInt(), new byte[0]);
          if (err) return;
          for (int i = 0; i < d.length; i += 32000) {
            int n = Math.min(32000, d.length - i);
            o.writeShort(39);
            o.writeShort(n);
            o.write(d, i, n);
            if (n % 2 == 1) o.write(0);
          }
          o.writeShort(39);
          o.writeShort(0);
          break;
        }
        case 103: {
          int id = in.readInt(), pc = in.readShort();
          Object[] v = values();
          if (err) return;
          routineSelected = true;
          routineId = id;
          routineParams = pc;
          if (v.length > 0) {
            routineValues = v;
            routineTypes = valueTypes;
          }
          break;
        }
        case 104: {
          if (err) return;
          ByteArrayOutputStream b = new ByteArrayOutputStream();
          DataOutputStream w = new DataOutputStream(b);
          for (int i = 0; i < out.length; i++) val(w, outTypes[i], out[i], outInfo[i]);
          o.writeShort(14);
          o.writeInt(b.size());
          b.writeTo(o);
          break;
        }
        case 90: {
          if (err) return;
          long id = lobIds.incrementAndGet();
          lobs.put(id, new byte[0]);
          fds.put(++lastFd, new long[] {id, 0, 8});
          reply(lastFd, locator(id));
          break;
        }
        case 93: {
          long id = lobId(bytes(72));
          int mode = in.readInt();
          if (err) return;
          if (!lobs.containsKey(id)) throw sqlx(-9810, "Smart large object " + id + " not found.");
          fds.put(++lastFd, new long[] {id, 0, mode});
          reply(lastFd, new byte[0]);
          break;
        }
        case 92: case 102: fds.remove(in.readInt()); break;
        case 95: {
          int fd = in.readInt();
          long pos = in.readLong();
          if (!err) fd(fd)[1] = pos;
          break;
        }
        case 96: {
          int fd = in.readInt(), n = in.readInt();
          if (err) return;
          long[] f = fd(fd);
          byte[] d = lobs.get(f[0]);
          int from = (int) Math.min(f[1], d.length);
          byte[] r = Arrays.copyOfRange(d, from, (int) Math.min(d.length, from + (long) n));
          f[1] = from + r.length;
          reply(r.length, r);
          break;
        }
        case 99: {
          int fd = in.readInt(), n = in.readInt();
          byte[] b = bytes(n);
          if (n % 2 == 1) in.readByte();
          if (err) return;
          write(writable(fd), b);
          reply(n, new byte[0]);
          break;
        }
        case 100: {
          int fd = in.readInt();
          if (err) return;
          ByteArrayOutputStream b = new ByteArrayOutputStream();
          DataOutputStream w = new DataOutputStream(b);
          w.writeLong(0);
          w.writeInt(lobs.get(fd(fd)[0]).length);
          w.writeInt(0);
          reply(0, b.toByteArray());
          break;
        }
        case 101: {
          int fd = in.readInt();
          long n = in.readLong();
          if (err) return;
          long[] f = writable(fd);
          lobs.put(f[0], Arrays.copyOf(lobs.get(f[0]), (int) n));
          break;
        }
        case 0: { // smart LOB data: (short 97) int 2, int fd, short len, int 32000, chunks until the request's 12
          in.readShort();
          in.readInt();
          int fd = in.readInt();
          in.readShort();
          in.readInt();
          ByteArrayOutputStream b = new ByteArrayOutputStream();
          while (true) {
            bin.mark(2);
            int h = in.readShort();
            if (h == 12) {
              bin.reset();
              break;
            }
            int n = h << 16 | in.readUnsignedShort();
            b.write(bytes(n));
            if (n % 2 == 1) in.readByte();
          }
          if (err) return;
          write(fd(fd), b.toByteArray());
          o.writeShort(12);
          o.writeShort(97);
          o.writeInt(b.size());
          break;
        }
        default: throw new IOException("unknown message " + code);
      }
    }

    long[] fd(int fd) throws SQLException {
      long[] f = fds.get(fd);
      if (f == null) throw sqlx(-9810, "Smart large object fd " + fd + " is not open.");
      return f;
    }

    /** Mode 4 opens a smart LOB for reading only. */
    long[] writable(int fd) throws SQLException {
      long[] f = fd(fd);
      if (f[2] == 4) throw sqlx(-9810, "Smart large object fd " + fd + " is open for reading only.");
      return f;
    }

    void write(long[] f, byte[] b) {
      byte[] d = lobs.get(f[0]);
      int end = (int) f[1] + b.length;
      if (end > d.length) d = Arrays.copyOf(d, end);
      System.arraycopy(b, 0, d, (int) f[1], b.length);
      lobs.put(f[0], d);
      f[1] = end;
    }

    void reply(int value, byte[] b) throws IOException {
      o.writeShort(94);
      o.writeInt(value);
      o.writeInt(b.length);
      o.write(b);
      if (b.length % 2 == 1) o.write(0);
    }

    byte[] locator(long id) {
      byte[] b = new byte[72];
      for (int i = 0; i < 8; i++) b[i] = (byte) (id >>> (56 - 8 * i));
      return b;
    }

    /** Locator: long id at offset 0; a wrapped locator (int 72 + first 68 bytes) has it at offset 4. */
    long lobId(byte[] b) throws IOException {
      DataInputStream d = new DataInputStream(new ByteArrayInputStream(b));
      if (d.readInt() != 0) return d.readLong();
      return d.readInt() & 0xffffffffL;
    }

    void login() throws IOException, SQLException {
      String u = str(), pw = str(), sv = str(), d = str().toLowerCase(), dd = str(), co = str();
      int fl = in.readShort();
      if (!sv.equals(server)) throw sqlx(-908, "Attempt to connect to database server (" + sv + ") failed.");
      if (!pw.equals(users.get(u))) throw sqlx(-951, "Incorrect password or user " + u + " is not known on the database server.");
      if (!d.isEmpty()) {
        if (!urls.containsKey(d)) throw sqlx(-329, "Database not found or no system permission.");
        if (d.length() > 18 && (fl & 2) == 0) throw sqlx(-354, "Incorrect database or cursor name format.");
        if (!(co.isEmpty() ? "en_US.819" : co).equalsIgnoreCase(locales.get(d)))
          throw sqlx(-23197, "Database locale information mismatch.");
      }
      delim = (fl & 1) != 0;
      dd = dd.isEmpty() ? "Y4MD-" : dd.toUpperCase();
      String sep = Pattern.quote(dd.length() == 5 ? dd.substring(4) : "/"), re = "";
      dorder = "";
      y2 = false;
      for (int i = 0; i < 4 && i < dd.length(); i++) {
        char ch = dd.charAt(i);
        if (ch == 'Y') y2 = dd.charAt(++i) == '2';
        re += (re.isEmpty() ? "" : sep) + (ch == 'Y' ? (y2 ? "(\\d{2})" : "(\\d{4})") : "(\\d{1,2})");
        dorder += ch;
      }
      dpat = Pattern.compile(re);
      if (!d.isEmpty()) use(d);
      o.writeShort(16);
      str(o, "12.10.FC5");
      str(o, "Informix stand-in " + server);
      o.writeShort(1);
      o.writeShort(0);
      o.writeInt(0);
      o.writeInt(0);
    }

    void use(String name) throws SQLException {
      name = name.replaceAll("[\";]", "").trim().toLowerCase();
      String url = urls.get(name);
      if (url == null) throw sqlx(-329, "Database (" + name + ") not found or no system permission.");
      if (c != null) c.close();
      c = DriverManager.getConnection(url);
      db = name;
      cs = charset(locales.get(name));
      vars();
    }

    void vars() throws SQLException {
      if (c == null) return;
      try (PreparedStatement p = c.prepareStatement("SET @S4 = ?"); PreparedStatement q = c.prepareStatement("SET @S8 = ?")) {
        insert(p, serialValue);
        insert(q, serial8Value);
      }
    }

    void special(String sql) throws SQLException {
      String l = sql.trim().toLowerCase().replaceAll("\\s+", " ");
      if (l.startsWith("database")) use(sql.trim().substring(8));
      else if (l.startsWith("begin")) c().setAutoCommit(false);
      else if (l.startsWith("set")) c().setTransactionIsolation(l.contains("dirty") ? Connection.TRANSACTION_READ_UNCOMMITTED
        : l.contains("repeatable") ? Connection.TRANSACTION_REPEATABLE_READ : Connection.TRANSACTION_READ_COMMITTED);
      else if (!c().getAutoCommit()) {
        if (l.startsWith("commit")) c.commit();
        else c.rollback();
        c.setAutoCommit(true);
      }
    }

    Prepared st(int id) throws SQLException {
      Prepared s = sts.get(id);
      if (s == null) throw sqlx(-999, "Statement " + id + " is not prepared.");
      return s;
    }

    Object[] values() throws IOException {
      int n = in.readShort();
      Object[] v = new Object[n];
      valueTypes = new int[n];
      List<Integer> lob = new ArrayList<>();
      for (int i = 0; i < n; i++) {
        int t = valueTypes[i] = in.readShort();
        if (t == 44 || t == 45) {
          str();
          str();
        }
        int nul = in.readShort();
        in.readShort();
        if (nul == -1) continue;
        switch (t) {
          case 0: case 13: case 15: case 16: case 40: case 43: {
            byte[] b = bytes(in.readShort());
            if (b.length % 2 == 1) in.readByte();
            v[i] = new String(b, cs);
            break;
          }
          case 1: v[i] = in.readShort(); break;
          case 2: v[i] = in.readInt(); break;
          case 3: v[i] = in.readDouble(); break;
          case 4: v[i] = in.readFloat(); break;
          case 5: case 8: {
            int k = in.readShort(), e = in.readUnsignedByte();
            v[i] = decode(e, bytes(k - 1));
            if (k % 2 == 1) in.readByte();
            break;
          }
          case 7: v[i] = LocalDate.ofEpochDay(in.readInt() - 25568); break;
          case 10: {
            int f = in.readShort(), st = in.readUnsignedByte();
            int[] u = new int[16];
            u[2] = u[3] = 1;
            for (int k = 1, p = st; k < f; k++, p--) u[(199 - p) & 15] = in.readUnsignedByte();
            if (f % 2 == 1) in.readByte();
            int ns = u[7] * 10000000 + u[8] * 100000 + u[9] * 1000;
            v[i] = st <= 195 ? LocalTime.of(u[4], u[5], u[6], ns) : LocalDateTime.of(u[0] * 100 + u[1], u[2], u[3], u[4], u[5], u[6], ns);
            break;
          }
          case 17: {
            int sg = in.readShort();
            long lo = in.readInt() & 0xffffffffL;
            v[i] = sg * ((long) in.readInt() << 32 | lo);
            break;
          }
          case 11: case 12: bytes(56); lob.add(i); break;
          case 44: v[i] = lobId(bytes(72)); in.readInt(); break;
          case 45: in.readInt(); v[i] = in.readByte() == 1; in.readByte(); break;
          default: throw new IOException("unknown value type " + t);
        }
      }
      bin.mark(2);
      if (in.readShort() == 41) {
        int k = in.readShort();
        for (int j = 0; j < k; j++) {
          ByteArrayOutputStream b = new ByteArrayOutputStream();
          for (int sz; in.readShort() == 39 && (sz = in.readUnsignedShort()) > 0; ) {
            b.write(bytes(sz));
            if (sz % 2 == 1) in.readByte();
          }
          int i = lob.get(j);
          v[i] = valueTypes[i] == 12 ? new String(b.toByteArray(), cs) : b.toByteArray();
        }
        in.readInt(); // final 39, 0
      } else bin.reset();
      return v;
    }

    /** Writes one VALUE of a TUPLE. */
    void val(DataOutputStream w, int t, Object v, int info) throws IOException {
      w.writeShort(t);
      w.writeShort(v == null ? -1 : 0);
      if (v == null) {
        w.writeShort(0);
        return;
      }
      if (t == 11 || t == 12) {
        int id = blobs.size() + 1;
        blobs.put(id, v instanceof String ? ((String) v).getBytes(cs) : (byte[]) v);
        w.writeInt(id);
        w.write(new byte[52]);
        return;
      }
      if (t == 44) {
        w.write(locator(((Number) v).longValue()));
        return;
      }
      w.writeShort(t == 5 || t == 8 ? info : 0);
      switch (t) {
        case 1: w.writeShort(((Number) v).shortValue()); break;
        case 2: case 6: w.writeInt(((Number) v).intValue()); break;
        case 3: w.writeDouble(((Number) v).doubleValue()); break;
        case 4: w.writeFloat(((Number) v).floatValue()); break;
        case 5: case 8: encode(w, v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString())); break;
        case 7: w.writeInt((int) ((LocalDate) v).toEpochDay() + 25568); break;
        case 10:
          if (v instanceof LocalTime) {
            LocalTime x = (LocalTime) v;
            w.writeShort(4);
            w.write(new byte[] {(byte) 195, (byte) x.getHour(), (byte) x.getMinute(), (byte) x.getSecond()});
          } else {
            LocalDateTime x = (LocalDateTime) v;
            int ns = x.getNano();
            w.writeShort(11);
            w.write(new byte[] {(byte) 199, (byte) (x.getYear() / 100), (byte) (x.getYear() % 100), (byte) x.getMonthValue(),
              (byte) x.getDayOfMonth(), (byte) x.getHour(), (byte) x.getMinute(), (byte) x.getSecond(),
              (byte) (ns / 10000000 % 100), (byte) (ns / 100000 % 100), (byte) (ns / 1000 % 100), 0});
          }
          break;
        case 17: case 18: {
          long l = ((Number) v).longValue();
          w.writeShort(l < 0 ? -1 : 1);
          l = Math.abs(l);
          w.writeInt((int) l);
          w.writeInt((int) (l >>> 32));
          break;
        }
        case 45: w.writeLong(1); w.write((Boolean) v ? 1 : 0); w.write(0); break;
        default: {
          byte[] b = v.toString().getBytes(cs);
          if (t == 40) w.writeLong(b.length);
          else w.writeShort(b.length);
          w.write(b);
        }
      }
    }

    Object get(ResultSet r, int i, int t) throws SQLException {
      switch (t) {
        case 7: return r.getObject(i, LocalDate.class);
        case 10: {
          Object x = r.getObject(i);
          return x == null ? null : x instanceof Time ? r.getObject(i, LocalTime.class) : r.getObject(i, LocalDateTime.class);
        }
        case 11: return r.getBytes(i);
        case 0: case 12: case 13: case 15: case 16: case 40: return r.getString(i);
        default: return r.getObject(i);
      }
    }

    /** Describes the result columns, with the declared Informix types where the catalog has them. */
    int[][] cols(ResultSetMetaData m, DataOutputStream w) throws SQLException, IOException {
      int n = m == null ? 0 : m.getColumnCount();
      if (n == 1 && m.getColumnType(1) == Types.NULL) n = 0; // a routine without result
      int[][] r = new int[n][];
      if (w != null) w.writeShort(n);
      for (int i = 1; i <= n; i++) {
        r[i - 1] = over(fromJdbcType(m.getColumnType(i), m.getPrecision(i), m.getScale(i), m.getColumnTypeName(i)), m.getTableName(i), m.getColumnName(i));
        r[i - 1][5] = m.isNullable(i) == ResultSetMetaData.columnNoNulls ? 0 : 1;
        String l = m.getColumnLabel(i);
        if (w != null) col(w, r[i - 1], l.equals(l.toUpperCase()) ? l.toLowerCase() : l);
      }
      return r;
    }

    int[] over(int[] c, String tab, String col) {
      int[] k = col == null ? null : cat.get(db + "|" + tab + "|" + col);
      if (k != null) {
        c[0] = k[0];
        c[1] = k[1];
        if (k[0] == 44) c[2] = 72;
      }
      return c;
    }

    void col(DataOutputStream w, int[] c, String name) throws IOException {
      w.writeShort(c[0]);
      w.writeShort(c[1]);
      w.writeInt(c[2]);
      w.writeShort(c[3]);
      w.writeShort(c[4]);
      w.writeShort(c[5]);
      str(w, name);
    }

    /** Replaces DBINFO calls and takes quoted literals out of the SQL (placeholders \1n\1), turning DBDATE dates into DATE literals. */
    String lex(String sql, List<String> lit) {
      sql = DBV.matcher(sql).replaceAll(r -> VER.getOrDefault(r.group(1).toLowerCase(), "'12.10.FC5'"));
      sql = SQ1.matcher(sql).replaceAll("CAST(COALESCE(@S4,0) AS INTEGER)");
      sql = SQ8.matcher(sql).replaceAll("CAST(COALESCE(@S8,0) AS BIGINT)");
      StringBuilder b = new StringBuilder();
      int n = sql.length();
      for (int i = 0; i < n; i++) {
        char q = sql.charAt(i);
        if (sql.startsWith("$$", i)) {
          int j = sql.indexOf("$$", i + 2);
          j = j < 0 ? n : j + 2;
          lit.add(sql.substring(i, j));
          i = j - 1;
        } else if (q == '\'' || q == '"' && !delim) {
          StringBuilder v = new StringBuilder();
          int j = i + 1;
          for (; j < n; j++) {
            char ch = sql.charAt(j);
            if (ch == q) {
              if (j + 1 < n && sql.charAt(j + 1) == q) j++;
              else break;
            }
            v.append(ch);
          }
          String d = date(v.toString());
          lit.add(d != null ? "DATE '" + d + "'" : "'" + v.toString().replace("'", "''") + "'");
          i = j;
        } else {
          b.append(q);
          continue;
        }
        b.append('\u0001').append(lit.size() - 1).append('\u0001');
      }
      return b.toString();
    }

    String date(String v) {
      Matcher m = dpat == null ? null : dpat.matcher(v);
      if (m == null || !m.matches()) return null;
      int[] f = new int[3];
      for (int k = 0; k < 3; k++) f["YMD".indexOf(dorder.charAt(k))] = Integer.parseInt(m.group(k + 1));
      try {
        return LocalDate.of(y2 ? 2000 + f[0] : f[0], f[1], f[2]).toString();
      } catch (DateTimeException e) {
        return null;
      }
    }

    /** Routine argument count, or -1 when there is no such routine (a function when fn). */
    int routineArgs(String name, boolean fn) throws SQLException {
      try (PreparedStatement p = c().prepareStatement("SELECT R.ROUTINE_TYPE, COUNT(P.ORDINAL_POSITION) FROM INFORMATION_SCHEMA.ROUTINES R "
        + "LEFT JOIN INFORMATION_SCHEMA.PARAMETERS P ON P.SPECIFIC_SCHEMA = R.SPECIFIC_SCHEMA AND P.SPECIFIC_NAME = R.SPECIFIC_NAME "
        + "WHERE R.ROUTINE_NAME = ? GROUP BY R.SPECIFIC_NAME, R.ROUTINE_TYPE")) {
        p.setString(1, tname(name));
        ResultSet r = p.executeQuery();
        while (r.next()) if (!fn || r.getString(1).equals("FUNCTION")) return r.getInt(2);
      }
      return -1;
    }

    /** Translates the SQL and prepares it. */
    Prepared translate(String sql) throws SQLException {
      Prepared s = new Prepared();
      s.sql = sql;
      if (s.special = SPEC.matcher(sql).matches()) return s;
      List<String> lit = new ArrayList<>();
      String code = FIRST.matcher(lex(sql, lit)).replaceAll("SELECT TOP $1");
      Matcher m = EXEC.matcher(code);
      if (m.matches()) {
        s.rn = m.group(1);
        int n = routineArgs(s.rn, false);
        if (n < 0) throw sqlx(-674, "Routine (" + s.rn + ") can not be resolved.");
        code = "CALL " + tname(s.rn) + "(" + (m.group(2) == null ? "" : m.group(2)) + ")";
        if (code.chars().filter(ch -> ch == '?').count() > n) return s;
      }
      m = CREATE.matcher(code);
      if (m.matches()) {
        String tab = tname(m.group(1)), sep = "";
        StringBuilder b = new StringBuilder("CREATE TABLE " + m.group(1) + " (");
        for (String it : split(m.group(2))) {
          String x = it.trim();
          Matcher t = COLDEF.matcher(x);
          Object[] ty = t.lookingAt() ? informixType(t.group(2), t.group(6), t.group(7), t.group(3), t.group(4), t.group(5)) : null;
          if (ty != null) {
            cat.put(db + "|" + tab + "|" + tname(t.group(1)), new int[] {(Integer) ty[1], (Integer) ty[2]});
            x = t.group(1) + " " + ty[0] + x.substring(t.end());
          }
          b.append(sep).append(x);
          sep = ", ";
        }
        code = b.append(")").toString();
      }
      s.code = code;
      String w = code.trim().split("[\\s(]+")[0].toLowerCase();
      s.type = w.equals("select") ? 1 : w.equals("update") ? 4 : w.equals("delete") ? 5 : w.equals("insert") ? 6 : 0;
      m = TAB.matcher(code);
      if (m.matches()) s.tab = tname(m.group(1));
      String h = LIT.matcher(code).replaceAll(r -> Matcher.quoteReplacement(lit.get(Integer.parseInt(r.group(1)))));
      s.ps = c().prepareStatement(h, s.type == 6 ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
      return s;
    }

    void prepare(String sql) throws SQLException, IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      DataOutputStream w = new DataOutputStream(b);
      w.writeShort(8);
      Matcher m = SIG.matcher(sql);
      if (m.matches()) {
        if (routineArgs(m.group(2), m.group(1).equalsIgnoreCase("function")) < 0)
          throw sqlx(-674, "Routine (" + m.group(2) + ") can not be resolved.");
        routines.put(++lastId, m.group(2));
        w.writeShort(0);
        w.writeInt(lastId);
        w.writeInt(0);
        b.writeTo(o);
        return;
      }
      Prepared s = translate(sql);
      s.id = ++lastId;
      sts.put(s.id, s);
      bound = s;
      routineSelected = false;
      w.writeShort(s.type);
      w.writeInt(s.id);
      s.cols = cols(s.ps == null ? null : s.ps.getMetaData(), w);
      List<String> pn = new ArrayList<>();
      int q = s.code == null ? 0 : (int) s.code.chars().filter(ch -> ch == '?').count();
      Matcher im = INS.matcher(s.code == null ? "" : s.code);
      if (s.type == 6 && im.matches()) {
        List<String> cl = new ArrayList<>();
        if (im.group(2) != null) for (String x : im.group(2).split(",")) cl.add(tname(x.trim()));
        else try (PreparedStatement p = c.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
          p.setString(1, s.tab);
          for (ResultSet r = p.executeQuery(); r.next(); ) cl.add(r.getString(1));
        }
        List<String> items = split(im.group(3));
        for (int k = 0; k < items.size(); k++) {
          String it = items.get(k).trim();
          if (it.equals("?")) pn.add(k < cl.size() ? cl.get(k) : null);
          else for (char ch : it.toCharArray()) if (ch == '?') pn.add(null);
        }
      } else if (s.type == 4) {
        for (int i = s.code.indexOf('?'); i >= 0; i = s.code.indexOf('?', i + 1)) {
          Matcher l = LHS.matcher(s.code.substring(0, i));
          pn.add(l.find() ? l.group(1).toUpperCase() : null);
        }
      }
      if (s.type != 4 && s.type != 6) q = 0;
      w.writeShort(q);
      for (int j = 0; j < q; j++) {
        int[] c = {13, 0, 255, 255, 0, 1};
        try {
          ParameterMetaData pm = s.ps.getParameterMetaData();
          c = fromJdbcType(pm.getParameterType(j + 1), pm.getPrecision(j + 1), pm.getScale(j + 1), pm.getParameterTypeName(j + 1));
        } catch (SQLException e) {
          // keep varchar
        }
        String n = j < pn.size() ? pn.get(j) : null;
        col(w, over(c, s.tab, n), n == null ? "" : n.toLowerCase());
      }
      b.writeTo(o);
      if (s.ps == null && s.rn != null) throw sqlx(-9752, "User-Defined Routine contains an output parameter.");
    }

    void bind(Prepared s) throws SQLException {
      for (int i = 0; s.vals != null && i < s.vals.length; i++) s.ps.setObject(i + 1, s.vals[i]);
    }

    int exec(Prepared s) throws SQLException {
      if (s.ps == null) throw sqlx(-9752, "User-Defined Routine contains an output parameter.");
      bind(s);
      int n = s.ps.execute() ? 0 : Math.max(0, s.ps.getUpdateCount());
      if (s.type == 6) {
        serialValue = serial8Value = 0;
        try (ResultSet g = s.ps.getGeneratedKeys()) {
          ResultSetMetaData m = g.getMetaData();
          while (g.next()) for (int i = 1; i <= m.getColumnCount(); i++) {
            int[] k = cat.get(db + "|" + s.tab + "|" + m.getColumnName(i));
            int t = k != null ? k[0] : m.getColumnType(i) == Types.INTEGER ? 6 : 18;
            if (t == 6) serialValue = g.getLong(i);
            if (t == 18) serial8Value = g.getLong(i);
          }
        }
        vars();
      }
      return n;
    }

    void execute() throws SQLException, IOException {
      int n = 0;
      if (routineSelected) {
        String nm = routines.get(routineId);
        if (nm == null) throw sqlx(-674, "Routine " + routineId + " can not be resolved.");
        int a = routineArgs(nm, false);
        StringBuilder q = new StringBuilder("CALL " + tname(nm) + "(");
        for (int i = 0; i < a; i++) q.append(i == 0 ? "?" : ", ?");
        try (PreparedStatement p = c().prepareStatement(q + ")")) {
          for (int i = 0; i < a; i++) p.setObject(i + 1, i < routineValues.length ? routineValues[i] : null);
          ResultSet r = p.executeQuery();
          ResultSetMetaData m = r.getMetaData();
          int[] c = fromJdbcType(m.getColumnType(1), m.getPrecision(1), m.getScale(1), m.getColumnTypeName(1));
          Object res = r.next() ? get(r, 1, c[0]) : null;
          out = new Object[routineParams];
          outTypes = new int[routineParams];
          outInfo = new int[routineParams];
          for (int i = 0; i < routineParams; i++) {
            boolean input = i < a && i < routineValues.length;
            out[i] = input ? routineValues[i] : res;
            outTypes[i] = input ? routineTypes[i] : c[0];
            outInfo[i] = input ? 32 << 8 | 255 : c[3] << 8 | c[4];
          }
        }
      } else {
        if (bound == null) throw sqlx(-999, "No statement selected.");
        if (bound.special) special(bound.sql);
        else n = exec(bound);
      }
      o.writeShort(15);
      o.writeInt(n);
    }

    void open() throws SQLException, IOException {
      Prepared s = bound;
      if (s == null) throw sqlx(-999, "No statement selected.");
      if (s.rs != null) s.rs.close();
      s.rs = null;
      s.more = false;
      if (s.special) special(s.sql);
      else if (s.type != 1) exec(s);
      else {
        bind(s);
        s.rs = s.ps.executeQuery();
      }
      if (s.rs == null && s.ps != null && s.ps.getResultSet() != null) s.rs = s.ps.getResultSet();
      if (s.rs != null) {
        s.cols = cols(s.rs.getMetaData(), null);
        s.more = s.cols.length > 0 && s.rs.next();
      }
    }

    void fetch(int id, int rows, int buf) throws SQLException, IOException {
      if (err) return;
      Prepared s = st(id);
      if (s.rs == null) throw sqlx(-400, "Fetch attempted on unopen cursor.");
      int k = 0, bytes = 0;
      while (s.more && (k == 0 || (rows <= 0 || k < rows) && bytes < buf)) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(b);
        for (int i = 0; i < s.cols.length; i++) {
          int[] c = s.cols[i];
          val(w, c[0], get(s.rs, i + 1, c[0]), c[3] << 8 | c[4]);
        }
        o.writeShort(14);
        o.writeInt(b.size());
        b.writeTo(o);
        bytes += b.size() + 6;
        k++;
        s.more = s.rs.next();
      }
      if (!s.more) o.writeShort(17);
    }
  }
}
