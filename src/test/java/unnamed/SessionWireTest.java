/*
 * Checks that the client's side of the key agreement and its line framing match the server side's.
 * The `agree` helper runs both halves of one exchange and yields the server's 32 bytes plus the
 * client's `SessionKey`. Two tests compare those and pass messages each way through
 * `DeflatingOutputStream` and `Base64InflatingInputStream`. The last two tests pin how
 * `CountingInputStream` reads when `available()` fails or the underlying stream has ended.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

import server.ServerSession;

/**
 * The client's key agreement and framing against the server replacement's.
 */
public class SessionWireTest {

    /**
     * Feeds the `Blinder`'s blinded values for "alice" to `ServerSession.agree` with fixed
     * numbers. That call fills the three reply strings and returns the server's key and IV. The
     * client combines the reply into its own `SessionKey`, handed back through `token[0]`.
     */
    private static byte[] agree(SessionKey[] token) throws Exception {
        Blinder blinder = new Blinder("alice");
        String[] reply = new String[3];
        byte[] keyIv = ServerSession.agree("alice", blinder.generateBlindedValues(), reply, 123456789L, 42L, 987654321987L);
        token[0] = blinder.combineBlinded(reply[0], reply[1], reply[2]);
        return keyIv;
    }

    @Test
    public void bothSidesAgreeOnKeyAndIv() throws Exception {
        SessionKey[] token = new SessionKey[1];
        byte[] keyIv = agree(token);
        // The server's 32 bytes are expected as a 16-byte key followed by a 16-byte IV. A shorter
        // client key or IV makes `arraycopy` throw rather than fail the assertion.
        byte[] both = new byte[32];
        System.arraycopy(((KeyParameter) token[0].getParameters()).getKey(), 0, both, 0, 16);
        System.arraycopy(token[0].getIV(), 0, both, 16, 16);
        assertArrayEquals(keyIv, both);
    }

    @Test
    public void linesRoundTripBothWays() throws Exception {
        SessionKey[] token = new SessionKey[1];
        byte[] keyIv = agree(token);
        String text = "<login uname=\"alice\" pwd=\"s\u00e9cret\"/>";
        byte[] data = text.getBytes("UTF-8");

        UploadSession counter = new UploadSession(1);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        DeflatingOutputStream out = new DeflatingOutputStream(counter, wire, null, token[0]);
        out.write(data, 0, data.length);
        out.write(data, 0, data.length);
        // Each `write` call must produce exactly one newline-ended line, so two writes give two
        // lines.
        String[] lines = new String(wire.toByteArray(), "UTF-8").split("\n");
        assertEquals(2, lines.length);
        // Drops the first 3 and last 5 characters of the second line, the text the stream puts
        // around the sealed body, before the server opens it.
        String body = lines[1].substring(3, lines[1].length() - 5);
        assertEquals(text, new String(ServerSession.open(keyIv, body), "UTF-8"));

        String reply = ServerSession.seal(keyIv, data) + "\n" + ServerSession.seal(keyIv, data) + "\n";
        Base64InflatingInputStream in = new Base64InflatingInputStream(counter,
                new ByteArrayInputStream(reply.getBytes("UTF-8")), null, token[0]);
        // Each read must return one whole message, not the two joined or a part of one.
        for (int i = 0; i < 2; i++) {
            byte[] buf = new byte[200];
            int n = in.read(buf, 0, buf.length);
            assertEquals(text, new String(buf, 0, n, "UTF-8"));
        }
    }

    @Test
    public void twoShortLinesReadInOnePieceGiveBothMessages() throws Exception {
        SessionKey[] token = new SessionKey[1];
        byte[] keyIv = agree(token);
        String reply = ServerSession.seal(keyIv, "<a/>".getBytes("UTF-8")) + "\n" + ServerSession.seal(keyIv, "<b/>".getBytes("UTF-8")) + "\n";
        Base64InflatingInputStream in = new Base64InflatingInputStream(new UploadSession(1),
                new ByteArrayInputStream(reply.getBytes("UTF-8")), null, token[0]);
        byte[] buf = new byte[200];
        // Both short lines arrive in one underlying read, yet each `in.read` still returns just
        // one message.
        assertEquals("<a/>", new String(buf, 0, in.read(buf, 0, buf.length), "UTF-8"));
        assertEquals("<b/>", new String(buf, 0, in.read(buf, 0, buf.length), "UTF-8"));
    }

    @Test
    public void aClosedStreamDoesNotMakeTheNextSessionWaitPastAMessage() throws Exception {
        // A stream that is at its end and whose `available()` throws is read once under session 1
        // first. Whatever that leaves behind must not change how session 2 reads.
        new CountingInputStream(new java.io.InputStream() {
            public int read() {
                return -1;
            }

            public int available() throws java.io.IOException {
                throw new java.io.IOException("closed");
            }
        }, new UploadSession(1)).read(new byte[8], 0, 8);
        // one byte left, nothing more to come: a second read would wait for the next message
        CountingInputStream in = new CountingInputStream(new ByteArrayInputStream(new byte[] {'\n'}) {
            public synchronized int read(byte[] b, int off, int len) {
                throw new AssertionError("would wait");
            }
        }, new UploadSession(2));
        // The bulk `read` of the underlying stream is made to fail, so this passes only if the one
        // remaining byte is taken without a bulk read.
        assertEquals(1, in.read(new byte[128], 0, 128));
    }

    @Test
    public void aStreamThatEndsInsideAReadKeepsTheByteItGave() throws Exception {
        CountingInputStream in = new CountingInputStream(new ByteArrayInputStream(new byte[] {'a', 'b'}) {
            public synchronized int available() {
                throw new IllegalStateException("unsupported");
            }
        }, new UploadSession(3));
        byte[] buf = new byte[8];
        // With `available()` throwing, the first read hands back a single byte, 'a'.
        assertEquals(1, in.read(buf, 0, 8));
        // available() failed: this read asks for 8 bytes and the stream ends after 'b'
        assertEquals(1, in.read(buf, 0, 8));
        // The byte returned just before the stream ended is kept in the buffer, not dropped.
        assertEquals('b', buf[0]);
    }
}
