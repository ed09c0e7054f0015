package com.calnolor.jttxl.shortcututil;

/**
 * 桌面快捷方式（14110 应答的一项）：企业 id、名称、图标地址。三项都相同的视为同一个快捷方式。
 */
public class shortcutbean {

	private String corpId;
	private String logoName;
	private String logoUrl;

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getLogoName() {
		return logoName;
	}

	public void setLogoName(String logoName) {
		this.logoName = logoName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof shortcutbean)) {
			return false;
		}
		shortcutbean other = (shortcutbean) o;
		return eq(corpId, other.corpId) && eq(logoName, other.logoName) && eq(logoUrl, other.logoUrl);
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int h = corpId == null ? 0 : corpId.hashCode();
		h = 31 * h + (logoName == null ? 0 : logoName.hashCode());
		return 31 * h + (logoUrl == null ? 0 : logoUrl.hashCode());
	}
}
