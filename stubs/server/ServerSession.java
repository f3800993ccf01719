package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * One client connection of the server replacement (see Server for the wire): the key agreement,
 * then one framed message a line, each handed to the handler of its element name.
 */
public class ServerSession implements Runnable {

    private static final BigInteger BASE = BigInteger.valueOf(197);

    private final Server server;
    private final Socket socket;
    private byte[] keyIv;
    private OutputStream out;
    /** Set by the login handler once the password matched. */
    public String user;
    public String sid = "0";

    ServerSession(Server server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    public void run() {
        try {
            InputStream in = socket.getInputStream();
            out = socket.getOutputStream();
            Element key = parse(readLine(in).getBytes("UTF-8"));
            String[] reply = new String[3];
            keyIv = agree(key.getAttribute("id"), new String[]{key.getAttribute("a"), key.getAttribute("b"),
                key.getAttribute("c")}, reply, server.random.nextLong(), server.random.nextLong(), server.random.nextLong());
            out.write(("<key a=\"" + reply[0] + "\" b=\"" + reply[1] + "\" c=\"" + reply[2] + "\"/>\n").getBytes("UTF-8"));
            out.flush();
            String line;
            while ((line = readLine(in)) != null) {
                line = line.trim();
                if (line.startsWith("<x>")) {
                    line = line.substring(3, line.length() - 4);
                }
                if (line.length() == 0) {
                    continue;
                }
                Element message = parse(open(keyIv, line));
                Server.Handler handler = server.handlers.get(message.getTagName());
                String answer = handler == null ? null : handler.handle(this, message);
                if (answer != null) {
                    send(answer);
                }
            }
        } catch (Exception e) {
            if (!socket.isClosed()) {
                System.out.println("session closed: " + e);
            }
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** Sends one message to the client, framed. Handlers of later features may push with it. */
    public synchronized void send(String xml) throws IOException {
        out.write((seal(keyIv, xml.getBytes("UTF-8")) + "\n").getBytes("UTF-8"));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                return null;
            }
            line.write(b);
        }
        return line.toString("UTF-8");
    }

    private static Element parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    private static byte[] sha256(String text) throws GeneralSecurityException, IOException {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
    }

    /**
     * The server's half of the key agreement: from the login id and the client's three values,
     * fills reply with alpha, beta and gamma and returns the 32 bytes of key and IV.
     */
    public static byte[] agree(String id, String[] blinded, String[] reply, long x, long y, long z)
            throws GeneralSecurityException, IOException {
        BigInteger k = new BigInteger(1, sha256(id)).mod(BASE);
        BigInteger[] exponents = {BigInteger.valueOf(Math.abs(x)), BigInteger.valueOf(Math.abs(y)),
            BigInteger.valueOf(Math.abs(z))};
        BigInteger shared = BigInteger.ONE;
        for (int i = 0; i < 3; i++) {
            reply[i] = k.modPow(exponents[i], BASE).toString();
            shared = shared.multiply(new BigInteger(blinded[i]).modPow(exponents[i], BASE));
        }
        return sha256(shared.toString());
    }

    private static Cipher cipher(int mode, byte[] keyIv) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(keyIv, 0, 16, "AES"), new IvParameterSpec(keyIv, 16, 16));
        return c;
    }

    /** zlib, AES, base64: the body of one line. */
    public static String seal(byte[] keyIv, byte[] data) throws IOException {
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(zipped, new Deflater(9));
            z.write(data);
            z.close();
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, keyIv).doFinal(zipped.toByteArray()));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The reverse of seal. */
    public static byte[] open(byte[] keyIv, String line) throws IOException {
        try {
            byte[] zipped = cipher(Cipher.DECRYPT_MODE, keyIv).doFinal(Base64.getDecoder().decode(line));
            InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(zipped));
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) != -1) {
                data.write(buf, 0, n);
            }
            return data.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
