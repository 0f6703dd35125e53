/*
 * Immutable record of one album update. All sixteen values come in through the constructor and
 * there are no setters. Getters exist only for the id, title, image URL, time, nickname and the
 * two counts, which are what the update list rows and the tap handler read. The other fields are
 * stored but cannot be read back here.
 */
package sollero.xsdzs.model;

/**
 * 最新动态（专辑的更新）
 */
public class DongtaiModel {
	private int id;
	private int channel_id;
	private String title;
	private int category_id;
	private String img_url;
	private int is_lock;
	private int user_id;
	private String add_time;
	private int click;
	private String update_time;
	private String nick_name;
	private String avatar;
	private int is_red;
	private String content;
	private int voice_count;
	private int favorite_count;

	/**
	 * Arguments are stored in order with no checks, so null strings are kept as null.
	 */
	public DongtaiModel(int id, int channel_id, String title, int category_id, String img_url,
			int is_lock, int user_id, String add_time, int click, String update_time,
			String nick_name, String avatar, int is_red, String content, int voice_count,
			int favorite_count) {
		this.id = id;
		this.channel_id = channel_id;
		this.title = title;
		this.category_id = category_id;
		this.img_url = img_url;
		this.is_lock = is_lock;
		this.user_id = user_id;
		this.add_time = add_time;
		this.click = click;
		this.update_time = update_time;
		this.nick_name = nick_name;
		this.avatar = avatar;
		this.is_red = is_red;
		this.content = content;
		this.voice_count = voice_count;
		this.favorite_count = favorite_count;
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

	public String getAdd_time() {
		return add_time;
	}

	public String getNick_name() {
		return nick_name;
	}

	public int getVoice_count() {
		return voice_count;
	}

	public int getFavorite_count() {
		return favorite_count;
	}
}
