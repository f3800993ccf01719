/*
 * Performs the upload that sendAttachment queued: for type 1 it posts a multipart form to the
 * upload URL, and when the HTTP transport answers it enqueues the deferred Message meant for the
 * caller's element.
 */
package unnamed;

public final class AttachmentUploader extends AttachmentHandler {

	public AttachmentUploader() { }

	public final int handleEvent(int evt, int code, int param1, int param2, Object data, Object data1, Object data2) {
		switch (evt) {
			case 900001:
				switch (code) {
					case 1000:
						Message message = (Message) data;
						AttachmentUpload upload = (AttachmentUpload) data1;
						// Other types are ignored, so their Message is never enqueued.
						if (upload.type == 1) {
							// The id goes out both as plain text and as Base64 of its UTF-8 bytes;
							// the file content is Base64 of only the first count bytes of the
							// buffer.
							byte id[] = Utils.toBytes(upload.fileId, "UTF-8");
							ByteBuffer postBody = new ByteBuffer();
							// multipart form body with a fixed boundary
							postBody.append("--").append("----------V2ymHFg03ehbqgZCaKO6jy").append("\r\n");
							FormPart.writeFormField(postBody, "id", upload.fileId);
							FormPart.writeFormField(postBody, "id64", Base64Codec.encode(id, 0, id.length));
							FormPart.writeFormField(postBody, "type", "at");
							FormPart.writeFormField(postBody, "a", Base64Codec.encode(upload.data.data, 0, upload.data.count));
							postBody.append("\r\n--").append("----------V2ymHFg03ehbqgZCaKO6jy").append("--\r\n");

							HttpTransport http = (HttpTransport) ServiceLocator.get("context.http");
							http.startRequest(this, 7799001, 7799002, 0, 7799003, upload.url, 0, message, postBody);
						}
						break;
					// Both transport codes are handled alike: the envelope's attachment is
					// expected to be the Message handed to startRequest, and it is enqueued so the
					// element receives its 302002 message.
					case 7799001:
					case 7799002:
						Envelope envelope = (Envelope) data;
						Message request = (Message) envelope.attachment;
						MessageQueue queue = (MessageQueue) ServiceLocator.get("service.queue");
						queue.enqueue(request);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		return 0;
	}
}
