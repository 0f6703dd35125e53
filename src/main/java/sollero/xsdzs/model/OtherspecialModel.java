/*
 * Immutable holder for another album entry. The constructor stores all six values, but only the
 * id, title, image URL and item count are exposed; the channel and category ids have no getters.
 */
package sollero.xsdzs.model;

/**
 * 其他专辑
 */
public class OtherspecialModel {
	private int id;
	private int channel_id;
	private int category_id;
	private String title;
	private String img_url;
	private int voice_count;

	public OtherspecialModel(int id, int channel_id, int category_id, String title,
			String img_url, int voice_count) {
		this.id = id;
		this.channel_id = channel_id;
		this.category_id = category_id;
		this.title = title;
		this.img_url = img_url;
		this.voice_count = voice_count;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg_url() {
		return img_url;
	}

	public int getVoice_count() {
		return voice_count;
	}
}
