/*
 * Wraps one attachment source for display, deriving a name, a type code that picks an icon column,
 * and whether the row has a check box. The constructor branches on the source's class. Only
 * AttachmentInfo sources are markable, and the code's last branch treats any other unmatched
 * source as a FilePart.
 */
package unnamed;

public final class AttachmentItem {

	/**
	 * The wrapped object, returned unchanged in the Ok result.
	 */
	public Object source;
	
	public String name;
	
	/**
	 * Type code in 0 to 13, used by the renderer as the icon column index.
	 */
	public int type;
	
	public boolean marked;
	
	public boolean markable;
	
	
	public AttachmentItem(Object source) 	{
		this.source = source;
		
		if (source instanceof AttachmentInfo) {
			markable = true;
			AttachmentInfo ai = (AttachmentInfo)source;
			name = ai.name;
			type = AttachmentInfo.mimeToType(ai.mimeType);
		} else if (source instanceof FileEntry) {
			FileEntry e = (FileEntry)source;
	
			name = e.getFile();
			
			type = detectType(name);
			
			Formatter.formatSize (e.size());		
		} else if (source instanceof MailPart) {
			MailPart pe = (MailPart)source;
			// Type 0 parts get a ".vcf" suffix and type code 9, and others get ".ics" and code 10.
			// These codes match what detectType gives for those extensions.
			name = pe.name + (pe.type == 0 ? ".vcf" : ".ics");
			
			type = pe.type == 0 ? 9 : 10;
		} else {
		
			FilePart part = (FilePart)source;
			name = part.fileName;
		
			type = detectType(name);
			
			Formatter.formatSize (part.size);
		}
	}
	
	/**
	 * Classifies a name by substring tests on the text from its last dot, in a fixed order where
	 * the first match wins. For example, "a.docx" gives ".docx" and returns 4, "x.rtf" holds "rt"
	 * and returns 6, "a." returns 8 for its bare dot, and "readme" has no dot and also returns 8.
	 */
	private static int detectType (String name) {
		int j = name.lastIndexOf('.');
		
		if (j == -1) {
			return 8;
		}
		
		String extension = name.substring(j);
		
		if (extension.length() == 1) {
			return 8;
		}
		
		if (extension.indexOf("docx") != -1 || extension.indexOf("doc") != -1) {
			return 4;
		}
		
		if (extension.indexOf("xlsx") != -1 || extension.indexOf("xls") != -1) {
			return 3;
		}
		
		if (extension.indexOf("pptx") != -1 || extension.indexOf("ppt") != -1) {
			return 5;
		}
		
		
		if (extension.indexOf("pdf") != -1) {
			return 0;
		}
		
		if (extension.indexOf("html") != -1 || extension.indexOf("htm") != -1) {
			return 1;
		}
		
		if (extension.indexOf("rt") != -1) {
			return 6;
		}
		
		if (extension.indexOf("txt") != -1) {
			return 7;
		}
		
		if (extension.indexOf("jpg") != -1 || extension.indexOf("jpeg") != -1 || extension.indexOf("png") != -1 || extension.indexOf("gif") != -1) {
			return 2;
		}
		
		if (extension.indexOf("vcf") != -1) {
			return 9;
		}
		
		if (extension.indexOf("ics") != -1) {
			return 10;
		}
		
		if (extension.indexOf("exe") != -1) {
			return 11;
		}
		
		if (extension.indexOf("gz") != -1 || extension.indexOf("zip") != -1) {
			return 12;
		}
		
		if (extension.indexOf("eml") != -1) {
			return 13;
		}
		
		return 8;
		
	}
	
	
 
}
