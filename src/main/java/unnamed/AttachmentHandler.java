/*
 * Registers itself in ServiceLocator as the attachment upload handler when constructed.
 * sendAttachment posts event 900001 with code 1000 to this handler through the queue. The post
 * carries the upload and a Message for the caller's element with code 302002, which subclasses act
 * on.
 */
package unnamed;

public abstract class AttachmentHandler implements Element {

	public AttachmentHandler() {
		ServiceLocator.put("ext.handler.attachmentupload", this);
	}

	public final void sendAttachment(Element element, int param1, int param2, AttachmentUpload upload) {
		MessageQueue queue = (MessageQueue) ServiceLocator.get("service.queue");

		queue.postMessage(this, 900001, 1000, 0, 0, new Message(element, 900001, 302002, 0, 0, upload, null, null), upload, null);

	}

	public int handleEvent(int event, int code, int param1, int param2,
		Object data, Object data1, Object data2) {
		return 0;
	}
}
