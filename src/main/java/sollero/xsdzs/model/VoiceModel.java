/*
 * Mutable record of one audio or video item plus its local download state. Besides the server
 * fields it carries downloadState, downloadUrl and downloadSize, which are filled only by direct
 * field writes or the setters. Getters cover the displayed fields, and only the two download
 * values also have setters.
 */
package sollero.xsdzs.model;

/**
 * 语音（音频或视频）。字段为 public：DBManager 按字段读写，Gson 按字段存入 bofanglishi。
 */
public class VoiceModel {
	public int id;
	public int special_id;
	public String title;
	public String file_path;
	public String file_ext;
	public int file_size;
	public int down_num;
	public int point;
	public int play_num;
	public String img_url;
	public String intro;
	public String remarks;
	public int diggs;
	public int is_dig;
	public int comments;
	public String description;
	public String special_title;
	public String user_name;
	public String user_avatar;
	/** 下载状态：0 未下载完，1 已下载 */
	public int downloadState;
	public String downloadUrl;
	/** 已下载的字节数（只在内存中） */
	public int downloadSize;

	/**
	 * Lets callers create an empty object and fill the public fields one at a time.
	 */
	public VoiceModel() {
	}

	/**
	 * Copies the nineteen server values in order without checks. downloadState, downloadUrl and
	 * downloadSize keep their defaults of 0, null and 0, so a newly built item counts as not yet
	 * downloaded.
	 */
	public VoiceModel(int id, int special_id, String title, String file_path, String file_ext,
			int file_size, int down_num, int point, int play_num, String img_url, String intro,
			String remarks, int diggs, int is_dig, int comments, String description,
			String special_title, String user_name, String user_avatar) {
		this.id = id;
		this.special_id = special_id;
		this.title = title;
		this.file_path = file_path;
		this.file_ext = file_ext;
		this.file_size = file_size;
		this.down_num = down_num;
		this.point = point;
		this.play_num = play_num;
		this.img_url = img_url;
		this.intro = intro;
		this.remarks = remarks;
		this.diggs = diggs;
		this.is_dig = is_dig;
		this.comments = comments;
		this.description = description;
		this.special_title = special_title;
		this.user_name = user_name;
		this.user_avatar = user_avatar;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getFile_path() {
		return file_path;
	}

	public String getFile_ext() {
		return file_ext;
	}

	public int getFile_size() {
		return file_size;
	}

	public int getPlay_num() {
		return play_num;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getRemarks() {
		return remarks;
	}

	public int getDiggs() {
		return diggs;
	}

	public int getComments() {
		return comments;
	}

	public String getDescription() {
		return description;
	}

	public String getSpecial_title() {
		return special_title;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}
}
