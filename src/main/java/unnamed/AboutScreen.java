/*
 * Builds an informational page from a header, an "About" label with an icon and a scrollable body,
 * and keeps the body's text current. updateText fills the body with the application name, the
 * version, the device platform and the download and upload counts of the shared traffic service.
 * The constructor runs it once, then schedules a timer whose messages come back through
 * handleEvent. refresh cancels that timer before handing on to the parent.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class AboutScreen extends Screen {

    private Body aboutText;
    private Form layout;
    private int timerId;

    public AboutScreen() {
        Header header = FormFactory.createPage(this);

        InfoLabel title = new InfoLabel("About", 0,
                16777215);
        title.setStyle(false, true);
        CachedImage labelImage = ImageCache.loadImage("/label.png");
        title.icon = labelImage.image;

        this.aboutText = new Body();
        this.aboutText.padding = new Insets(10, 10, 10, 10);
        ((Host) this.aboutText).owner = this;
        ScrollPane scroller = new ScrollPane(aboutText);
        this.layout = new Form(new FormLayout());
        this.layout.add(header, "", 0);
        this.layout.add(title, "", 0);
        this.layout.add(scroller, "", 1);
        this.layout.commandBar = new CommandBar(1,
                this, //
                2, "", -1, "", -1, "Back", 1000,

                null, 1);

        // The text is filled in here, before the timer is scheduled, so the page has content
        // before the first 90007 message arrives.
        this.updateText();

        // the text is refreshed by a timer three seconds from now
        MessageWorker worker = (MessageWorker) //
                Utils.getAttribute("context.worker");
        Timer timer = (Timer) Utils.getAttribute("time-keeper");
        // Updates arrive on the worker's queue and reach handleEvent as 90007.
        this.timerId = timer.schedule( //
                System.currentTimeMillis() + 3000, //
                AppMidlet.wrapListener(this),  //
                1000, worker.queue, null);
    }

    /**
     * Formatter.format fills the numbered placeholders from the array, so {1} is the Version
     * application property and {5} and {6} are the traffic counts passed through formatSize. Any
     * exception while building or loading the content is printed and not thrown, so the
     * constructor and the event path both go on.
     */
    private void updateText() {
        TrafficStats stats = (TrafficStats) ServiceLocator //
                .get("service.traffic");
        String text = Formatter.format("{0}\nVersion {1}\nDevice:{2}\nTraffic\n Download: {5}\n Upload: {6}",
                new Object[]{"Windows Live Hotmail",
                    ((MIDlet) AppMidlet.getInstance()).getAppProperty("Version"), //
                    System.getProperty("microedition.platform"), //
                    System.getProperty("microedition.profiles"), //
                    System.getProperty("microedition.configuration"), //
                    Formatter.formatSize(stats.downloaded),
                    Formatter.formatSize(stats.uploaded)});
        try {
            BodyContent message = new BodyContent(text);
            this.aboutText.load(message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Message 90007 reloads the text and is then passed to the parent like every other message, so
     * the parent still sees the timer event.
     */
    public final int handleEvent(int msg, int lo, int hi, int aux1,
            Object data, Object extra, Object q) {
        switch (msg) {
            case 90007:
                this.updateText();
                break;
        }
        return super.handleEvent(msg, lo, hi, aux1, data, extra, q);
    }

    /**
     * Cancelling by the id kept from the constructor stops the schedule that feeds 90007 to
     * handleEvent; this happens before the parent's refresh runs.
     */
    public final void refresh() {
        Timer timer = (Timer) Utils.getAttribute("time-keeper");
        timer.cancel(this.timerId);
        super.refresh();
    }

    public final Host getView() {
        return this.layout;
    }
}
