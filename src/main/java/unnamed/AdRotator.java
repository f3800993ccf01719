/*
 * Rotates ads in the banner. An AdSchedule arrives as 900001/100, and the current ad's image is
 * loaded through "ads.locator". The loaded bytes come back as 101, are decoded and posted to the
 * UI as 102, where the banner takes the image and repaints. With more than one ad a timer is
 * scheduled on the worker queue; event 90007 advances the index with wraparound, loads the next
 * image and schedules again after intervalSeconds.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AdRotator implements Element
{
	private int timerId;
	/**
	 * Current schedule; its index selects the ad shown and the URL returned by getCurrentUrl.
	 */
	private AdSchedule ads;
	/** The banner that shows the current ad's image. */
	final AdBannerItem banner = new AdBannerItem();

	public final int handleEvent(int id, int subId, int intParam, int sender, Object objParam1, Object objParam2, Object objParam3)
	{
		switch(id)
		{
			case 90007:
			{
				++this.ads.index;
				
				// Wraps around: with a count of 3, index 2 becomes 3 and then 0.
				if(this.ads.index >= this.ads.count)
				{
					this.ads.index = 0;
				}

				AdService adService = (AdService)ServiceLocator.get("ads.locator");

				adService.loadAdImage(this.ads.entries[this.ads.index].imageId, this, 101);

				MessageWorker worker = (MessageWorker)Utils.getAttribute("context.worker");
				Timer timekeeper = (Timer)Utils.getAttribute("time-keeper");
				
				// Deadline in milliseconds: an intervalSeconds of 15 gives now + 15000.
				this.timerId = timekeeper.schedule(System.currentTimeMillis() + 1000 * this.ads.intervalSeconds, this, 103, worker.queue, null);

				break;
			}
		
			case 900001:
			{
				switch(subId)
				{
					case 100:
					{
						this.ads = (AdSchedule)objParam1;
						
						AdService adService = (AdService)ServiceLocator.get("ads.locator");

						adService.loadAdImage(this.ads.entries[this.ads.index].imageId, this, 101);
						
						Timer timekeeper = (Timer)Utils.getAttribute("time-keeper");

						// The previous timer is cancelled so that a replacement schedule does not
						// leave two rotations running.
						timekeeper.cancel(this.timerId);
						
						// With a single ad no timer is set, so that ad stays.
						if(this.ads.count > 1)
						{
							MessageWorker worker = (MessageWorker)Utils.getAttribute("context.worker");

							this.timerId = timekeeper.schedule(System.currentTimeMillis() + 1000 * this.ads.intervalSeconds, this, 103, worker.queue, null);
						}
						
						break;
					}

					case 101:
					{
						ByteBuffer data = (ByteBuffer)objParam1;
						// Decodes count bytes from the buffer and hands the image over through
						// postToUi, so the banner is changed in 102.
						Image image = Image.createImage(data.data, 0, data.count);

						AppMidlet.getInstance().postToUi(this, 900001, 102, 0, 0, image, null, null);

						break;
					}

					case 102:
					{
						Image image = (Image)objParam1;

						this.banner.background = image;
						this.banner.repaint();
						
						break;
					}
				}
				
				break;
			}
		}
		
		return 0;
	}

	/**
	 * URL of the ad currently shown.
	 */
	public final String getCurrentUrl()
	{
		return this.ads.entries[this.ads.index].url;
	}
}
