/*
 * A read-only detail page for one task. The constructor lays out a header, plugins, a "Task" label
 * and a scrolling Body, plus an Options menu with Edit (100156) and Delete (100157) and a Back
 * command (100155); TaskEditController handles all three codes. showTask turns a ListEntryRecord
 * into markup: a shaded block listing the fields that are set, followed by the task's text, and
 * loads that markup into the Body.
 */
package unnamed;

public class TaskDetailForm extends Screen
{
    private Body contentView;
    private Form layout;

    public TaskDetailForm()
    {
        Header header = FormFactory.createPage(this);
        contentView = new Body();
        contentView.owner = this;

        InfoLabel label = new InfoLabel("Task", 0, 0xffffff);
        label.setStyle(false, true);
        label.icon = ImageCache.loadImage("/label.png").image;

        ScrollPane scroller = new ScrollPane(contentView);
        Form f = new Form(new FormLayout());

        f.add(header, "", 0);
        ServerEndpoint.addPlugins(f);
        f.add(label, "", 0);
        f.add(scroller, "", 1);
        f.setFocus(scroller);

        MenuNode[] nodes = new MenuNode[1];

        MenuNode[] temp = new MenuNode[2];
        temp[0] = new MenuNode("Edit", 100156);

        MenuNode cmd = new MenuNode("Delete", 100157, 0, 8);
        cmd.destructive = true;

        temp[1] = cmd;
        nodes[0] = new MenuNode("Manage", temp);
        MenuNode options = new MenuNode("Options", nodes, true);

        f.commandBar = new CommandBar(1, this,
        2, "", 2, "", -1, "Back", 100155, options, 1);
        layout = f;
    }

    public final void showTask(ListEntryRecord entry)
    {
        HtmlDocument sb = new HtmlDocument();
        sb.append("<div background=\"#eaeaea\" inset=\"4\">");

        // The subject is added unconditionally. Every later field appears only when it holds a
        // value.
        Formatter.append(sb, "Subject: ", entry.getString(30000, ""));
        String priority = entry.getString(30003, "");

        // The codes H, N and L become words. Any other non-empty code is shown as stored, e.g. "X"
        // stays "X".
        if (!"".equals(priority))
        {
            if ("H".equals(priority))
            {
                priority = "High";
            }
            else if ("N".equals(priority))
            {
                priority = "Normal";
            }
            else if ("L".equals(priority))
            {
                priority = "Low";
            }

            Formatter.append(sb, "Priority: ", priority);
        }

        long l = entry.getLong(30001, 0L);
        // A stored 0, or a missing key, means no start time.
        if (l != 0L)
        {
            String  s = DateUtil.format(0, l);

            Formatter.append(sb, "Start Time: ", s);
        }

        l = entry.getLong(30004, 0);
        // Any nonzero value at key 30004 shows "Completed: Yes".
        if ((l != 0L))
        {
            Formatter.append(sb, "Completed: ", "Yes");
        }

        l = entry.getLong(30005, 0);
        // Only positive percentages are shown, e.g. 40 shows as "40%". Zero or negative values are
        // hidden.
        if ((l > 0L))
        {
            Formatter.append(sb, "Completion: ", l + "%");
        }

        l = entry.getLong(30002, 0L);
        if (l != 0L)
        {
            String date = DateUtil.format(0, l);

            Formatter.append(sb, "Competion Date: ", date);
        }

        sb.append("<br size=\"2\"/></div><br size=\"2\"/>");

        String text = entry.getString(30006, "");

        // The task text goes in its own inset block below the shaded one.
        sb.append("<div inset=\"4\">");
        sb.append(text).append("\n");
        sb.append("</div>\n");

        BodyContent msg;
        try
        {
            msg = new BodyContent();
            msg.document = sb;
            contentView.load(msg);
        }
        catch (SendException ex)
        {
            // On a SendException the trace is printed and the method returns normally.
            ex.printStackTrace();
        }
    }

    public final Form getView()
    {
        return layout;
    }
}
