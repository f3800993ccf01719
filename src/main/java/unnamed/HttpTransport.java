/*
 * Runs HTTP requests one at a time as a chain of messages it posts to itself through the shared
 * "context.worker". 10001 queues an Envelope, and processNext makes it current and posts 10002,
 * which opens the connection and either posts 10003 to write a POST body or checks the response
 * and posts 10004 to read it. Each 10003 and 10004 step moves one chunk, reports progress to the
 * envelope's listener and re-posts itself until completion, cancellation or an error clears
 * currentRequest and starts the next queued envelope. handleResponseCode chooses between reading,
 * following a redirect and failing. The constructor registers the instance under "context.http".
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpTransport implements Element {

    /**
     * Envelopes waiting behind the one in flight, drained one at a time by processNext.
     */
    private FifoQueue pendingQueue = new FifoQueue();
    /**
     * The single request being worked on; null means idle. Completion, cancellation and error each
     * set it to null before calling processNext, which only starts a new envelope when it is null.
     */
    private Envelope currentRequest;

    public HttpTransport() {
        ServiceLocator.put("context.http", this);
    }

    /**
     * Only builds the Envelope and posts 10001, so the connection is opened later on the worker.
     * The returned envelope is the obj1 of every listener callback for this request.
     */
    public final Envelope startRequest(Element listener, int completeEvent, int errorEvent, int param, int progressEvent, String url, int method, Object attachment, ByteBuffer body) {
        Envelope envelope = new Envelope(listener, url, completeEvent, errorEvent, 0, progressEvent, attachment, 0, body);
        System.out.println(new StringBuffer().append("url = ").append(url).toString());
        MessageWorker worker = (MessageWorker) Utils.getAttribute("context.worker");
        worker.enqueue(new Message(this, 900001, 10001, 0, 0, envelope, null, null));
        return envelope;
    }

    public final int handleEvent(int event, int code, int value1, int value2,
            Object obj1, Object obj2, Object obj3) {
        MessageWorker worker = (MessageWorker) Utils.getAttribute("context.worker");
        switch (event) {
            case 900001:
                switch (code) {
                    case 10001:
                        Envelope envelope = (Envelope) obj1;
                        pendingQueue.add(envelope);
                        if (currentRequest == null) {
                            // Calling processNext directly starts the envelope at once when idle.
                            // When a request is already running, the envelope stays queued until
                            // that request ends.
                            handleEvent(900001, 10005, 0, 0, null, null, null);
                        }
                        break;
                    case 10002:
                        try {
                            // Reached from processNext and again after each redirect, which has
                            // already stored the Location URL in url. A null buffer selects GET,
                            // and a non-null one a multipart POST.
                            currentRequest.connection = (HttpConnection) Connector.open(currentRequest.url,
                                    Connector.READ_WRITE, true);
                            currentRequest.connection.setRequestProperty("User-Agent",
                                    "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US) AppleWebKit/533.4 (KHTML, like Gecko) Chrome/5.0.375.125 Safari/533.4");
                            if (currentRequest.buffer != null) {
                                HttpConnection conn = currentRequest.connection;
                                ByteBuffer data = currentRequest.buffer;
                                conn.setRequestMethod(HttpConnection.POST);
                                conn.setRequestProperty("Content-Type",
                                        "multipart/form-data; boundary=----------V2ymHFg03ehbqgZCaKO6jy");
                                conn.setRequestProperty("Content-Length",
                                        new StringBuffer().append("").append(data.count).toString());
                            } else {
                                currentRequest.connection.setRequestMethod(HttpConnection.GET);
                            }
                            if (currentRequest.buffer != null) {
                                // Rewinds the body so 10003 writes from its first byte. State 1
                                // tells a code 1 resume to continue writing.
                                currentRequest.buffer.position = 0;
                                currentRequest.state = 1;
                                currentRequest.out = ((OutputConnection) currentRequest.connection).openOutputStream();
                                worker.enqueue(new Message(this, 900001, 10003, 0, 0, null, null, null));
                            } else {
                                // For GET the response is checked immediately. On a redirect
                                // handleResponseCode has already posted 10002 and returns false,
                                // so no read starts here.
                                if (handleResponseCode()) {
                                    currentRequest.buffer = new ByteBuffer(1024);
                                    currentRequest.in = ((InputConnection) currentRequest.connection).openInputStream();
                                    worker.enqueue(new Message(this, 900001, 10004, 0, 0, null, null, null));
                                }
                            }
                        } catch (IOException ex) {
                            handleError(ex);
                        }
                        break;
                    case 10003:
                        try {
                            // Cancellation is only noticed at the start of a write step, and the
                            // listener receives the cancelEvent stored by 10007.
                            if (currentRequest.cancelled) {
                                // notify the listener of the cancellation
                                currentRequest.listener.handleEvent(900001, currentRequest.cancelEvent, 0, 0, currentRequest, currentRequest.attachment, null);
                                currentRequest = null;
                                processNext();
                            } else {
                                ByteBuffer buffer = currentRequest.buffer;
                                OutputStream out = currentRequest.out;
                                // write at most 10240 bytes per step
                                int chunk = Math.min(buffer.count - buffer.position, 10240);
                                out.write(buffer.data, buffer.position, chunk);
                                buffer.position += chunk;
                                int writeState = buffer.position == buffer.count ? 1 : 0;
                                // fire progress callback
                                currentRequest.listener.handleEvent(900001, currentRequest.progressEvent, currentRequest.buffer.position, currentRequest.buffer.count, currentRequest, currentRequest.attachment, null);

                                switch (writeState) {
                                    case 1:
                                        currentRequest.out.flush();
                                        // The body buffer is swapped for a fresh 1024-byte buffer
                                        // that collects the response. State 2 makes a code 1
                                        // resume go to reading instead of writing.
                                        currentRequest.buffer = new ByteBuffer(1024);
                                        currentRequest.state = 2;
                                        if (handleResponseCode()) {
                                            currentRequest.in = ((InputConnection) currentRequest.connection).openInputStream();
                                            worker.enqueue(new Message(this, 900001, 10004, 0, 0, null, null, null));
                                        }
                                        break;
                                    case 0:
                                        // One chunk per message; the next write step is posted
                                        // back to the worker instead of looping here.
                                        worker.enqueue(new Message(this, 900001, 10003, 0, 0, null, null, null));
                                        break;
                                }
                            }
                        } catch (IOException e) {
                            handleError(e);
                        }
                        break;
                    case 10007:
                        if (currentRequest != null) {
                            // value1 becomes the event the listener gets on cancellation. Only the
                            // in-flight request can be marked, and the call does nothing when
                            // idle.
                            currentRequest.cancelEvent = value1;
                            currentRequest.cancelled = true;
                        }
                        break;
                    case 10004:
                        try {
                            // Cancelled while reading, the request is dropped and the next one
                            // started, with no listener callback at this point.
                            if (currentRequest.cancelled) {
                                currentRequest = null;
                                processNext();
                            } else {
                                ByteBuffer buffer = currentRequest.buffer;
                                InputStream in = currentRequest.in;
                                byte[] chunk = new byte[1024];
                                // Reads at most 1024 bytes per step, and -1 signals the end of the
                                // response.
                                int read = in.read(chunk, 0, chunk.length);
                                if (read != -1) {
                                    buffer.write(chunk, 0, read);
                                }
                                if (read == -1) {
                                    // end of stream
                                    Utils.closeQuietly(currentRequest.in);
                                    Utils.closeQuietly(currentRequest.out);
                                    Utils.closeQuietly(currentRequest.connection);
                                    // Completion passes the HTTP status as value1. The response
                                    // bytes are in the envelope's buffer.
                                    currentRequest.listener.handleEvent(900001, currentRequest.completeEvent, currentRequest.status, 0, currentRequest, currentRequest.attachment, null);
                                    currentRequest = null;
                                    processNext();
                                } else {
                                    // Read progress gives the bytes received so far as value1 and
                                    // the Content-Length from handleResponseCode as value2.
                                    currentRequest.listener.handleEvent(900001, currentRequest.readEvent, currentRequest.buffer.count, currentRequest.contentLength, currentRequest, currentRequest.attachment, null);
                                    // read more data
                                    worker.enqueue(new Message(this, 900001, 10004, 0, 0, null, null, null));
                                }
                            }
                        } catch (IOException e) {
                            handleError(e);
                        }
                        break;
                    case 1:
                        // A code 1 message with value1 0 re-posts the step that matches state: 1
                        // resumes writing, and any other state resumes reading. It is ignored when
                        // no request is current.
                        if (value1 == 0 && currentRequest != null) {
                            if (currentRequest.state == 1) {
                                worker.enqueue(new Message(this, 900001, 10003, 0, 0, null, null, null));
                            } else {
                                worker.enqueue(new Message(this, 900001, 10004, 0, 0, null, null, null));
                            }
                        }
                        break;
                    case 10005:
                        processNext();
                        break;
                }
                break;
        }
        return 0;
    }

    private boolean handleResponseCode() throws IOException {
        // The status is stored before the switch so that handleError can report it as value2 of
        // errorEvent when the code is rejected.
        int responseCode = currentRequest.status = currentRequest.connection.getResponseCode();
        int contentLength = -1;
        String contentLengthStr = null;
        // A header lookup that throws is ignored and leaves contentLengthStr null. Utils.parseInt
        // is given 0 as its fallback.
        try {
            contentLengthStr = currentRequest.connection.getHeaderField("Content-length");
        } catch (Exception e) {
        }
        contentLength = Utils.parseInt(contentLengthStr, 0);
        currentRequest.contentLength = contentLength;
        // 200 starts reading. A redirect keeps the same envelope and reconnects to Location. Any
        // other code fails the request through handleError.
        switch (responseCode) {
            case 200:
                return true;
            case 303:
            case 302:
            case 301:
            case 307:
                currentRequest.url = currentRequest.connection.getHeaderField("Location");
                Utils.closeQuietly(currentRequest.out);
                Utils.closeQuietly(currentRequest.connection);
                MessageWorker worker = (MessageWorker) Utils.getAttribute("context.worker");
                worker.enqueue(new Message(this, 900001, 10002, 0, 0, null, null, null));
                return false;
        }
        // Any status other than 200 or the four redirects, for example 404, reaches this throw,
        // and each caller's catch passes it to handleError.
        throw new IOException("HTTP " + responseCode);
    }

    private void processNext() {
        // Starts something only when idle and the queue is non-empty. The connection itself opens
        // on a later worker step at 10002.
        if (currentRequest == null && pendingQueue.size != 0) {
            currentRequest = (Envelope) pendingQueue.get();
            MessageWorker worker = (MessageWorker) Utils.getAttribute("context.worker");
            worker.enqueue(new Message(this, 900001, 10002, 0, 0, null, null, null));
        }
    }

    private void handleError(Exception ex) {
        ex.printStackTrace();
        // currentRequest is cleared first so the processNext call at the end can start the next
        // envelope. The streams and connection are closed, and the buffer is dropped before the
        // listener gets errorEvent with the status as value2.
        Envelope request = currentRequest;
        currentRequest = null;
        Utils.closeQuietly(request.in);
        Utils.closeQuietly(request.out);
        Utils.closeQuietly(request.connection);
        request.buffer = null;
        request.listener.handleEvent(900001, request.errorEvent, 0, request.status, request, request.attachment, null);
        processNext();
    }
}
