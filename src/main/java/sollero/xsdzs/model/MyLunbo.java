/*
 * Holds one banner entry as parsed by MylunboService. Fields keep the server's JSON key names and
 * are filled through the thirteen-argument constructor. The getters and setters read and write
 * fields directly, with no validation or conversion.
 */
package sollero.xsdzs.model;

public class MyLunbo {
	private int id;
	private int Aid;
	private String Title;
	/**
	 * StartTime, EndTime and AddTime keep the server's text as received; nothing here parses them
	 * into dates.
	 */
	private String StartTime;
	private String EndTime;
	/**
	 * AdUrl and LinkUrl are stored as raw strings, with no check that they form valid URLs.
	 */
	private String AdUrl;
	private String LinkUrl;
	private String AdRemark;
	private int SortId;
	/**
	 * Kept as an int, not a boolean, so whatever integer the JSON held, such as 0 or 1, is stored
	 * unchanged.
	 */
	private int IsLock;
	private String AddTime;
	private int AdType;
	private int special_id;

	/**
	 * Parameter order matches the JSON read order in MylunboService. The neighbours SortId and
	 * IsLock are both int, and StartTime and EndTime are both String, so swapping either pair
	 * compiles but stores wrong values.
	 */
	public MyLunbo(int id, int Aid, String Title, String StartTime,
			String EndTime, String AdUrl, String LinkUrl, String AdRemark,
			int SortId, int IsLock, String AddTime,

			int AdType, int special_id) {
		this.id = id;
		this.Aid = Aid;
		this.Title = Title;
		this.StartTime = StartTime;
		this.EndTime = EndTime;
		this.AdUrl = AdUrl;
		this.LinkUrl = LinkUrl;
		this.AdRemark = AdRemark;
		this.SortId = SortId;
		this.IsLock = IsLock;
		this.AddTime = AddTime;
		this.AdType = AdType;
		this.special_id = special_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAid() {
		return Aid;
	}

	/**
	 * Setters overwrite the field as given; a null String is accepted and later returned by the
	 * getter.
	 */
	public void setAid(int aid) {
		Aid = aid;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getAdUrl() {
		return AdUrl;
	}

	public void setAdUrl(String adUrl) {
		AdUrl = adUrl;
	}

	public String getLinkUrl() {
		return LinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		LinkUrl = linkUrl;
	}

	public String getAdRemark() {
		return AdRemark;
	}

	public void setAdRemark(String adRemark) {
		AdRemark = adRemark;
	}

	public int getSortId() {
		return SortId;
	}

	public void setSortId(int sortId) {
		SortId = sortId;
	}

	public int getIsLock() {
		return IsLock;
	}

	public void setIsLock(int isLock) {
		IsLock = isLock;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public int getAdType() {
		return AdType;
	}

	public void setAdType(int adType) {
		AdType = adType;
	}

	public int getSpecial_id() {
		return special_id;
	}

	/**
	 * The parameter shadows the field here, so the this qualifier is required; without it the
	 * assignment would change only the parameter.
	 */
	public void setSpecial_id(int special_id) {
		this.special_id = special_id;
	}

	

}
