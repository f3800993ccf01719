/*
 * Plain holder for one upload's URL, id, bytes, type and source.
 */
package unnamed;

public final class AttachmentUpload {

	public AttachmentUpload() { }
	public String url;
	public String fileId;
	public ByteBuffer data;
	public int type;
	public FileEntry source;
}
