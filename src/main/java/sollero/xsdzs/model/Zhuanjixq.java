/*
 * Immutable album detail holder. The constructor stores eleven values, including the owner's name
 * and avatar, the favourite count and the is_favorite flag. Only the image URL, text content, user
 * name and avatar have getters.
 */
package sollero.xsdzs.model;

/**
 * 专辑详情
 */
public class Zhuanjixq {
	private int id;
	private int channel_id;
	private int category_id;
	private String title;
	private String img_url;
	private String content;
	private int user_id;
	private String user_name;
	private String user_avatar;
	private int favorite_count;
	private int is_favorite;

	/**
	 * No arguments are checked; nulls are stored as given.
	 */
	public Zhuanjixq(int id, int channel_id, int category_id, String title, String img_url,
			String content, int user_id, String user_name, String user_avatar,
			int favorite_count, int is_favorite) {
		this.id = id;
		this.channel_id = channel_id;
		this.category_id = category_id;
		this.title = title;
		this.img_url = img_url;
		this.content = content;
		this.user_id = user_id;
		this.user_name = user_name;
		this.user_avatar = user_avatar;
		this.favorite_count = favorite_count;
		this.is_favorite = is_favorite;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getContent() {
		return content;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_avatar() {
		return user_avatar;
	}
}
