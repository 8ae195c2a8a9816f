/*
 * Plain holder for one menu row: id, title, lead text, category and layout category ids, price,
 * input layout type, badge flag and an app id. Each field has a getter and setter with no checks.
 */
package jp.ne.telronor.apps.kagu;

/**
 * One row of the menu table. A new TableMenu has a null menu id (not found).
 */
public class TableMenu {
	/**
	 * The menu id stays null until setMenuId is called, which is the "not found" mark the class
	 * comment describes. The int fields stay 0 in that case.
	 */
	private String mMenuId;
	private String mMenuTitle;
	private String mMenuLead;
	private int mCategoryId;
	private int mLayoutCategoryId;
	/**
	 * The price is a plain int amount with no currency or formatting attached.
	 */
	private int mPayPrice;
	private int mInputLayoutType;
	private int mBadgeFlg;
	private String mExclusiveUseAppid;

	public String getMenuId() { return mMenuId; }
	public void setMenuId(String menuId) { mMenuId = menuId; }
	public String getMenuTitle() { return mMenuTitle; }
	public void setMenuTitle(String menuTitle) { mMenuTitle = menuTitle; }
	public String getMenuLead() { return mMenuLead; }
	public void setMenuLead(String menuLead) { mMenuLead = menuLead; }
	public int getCategoryId() { return mCategoryId; }
	public void setCategoryId(int categoryId) { mCategoryId = categoryId; }
	public int getLayoutCategoryId() { return mLayoutCategoryId; }
	public void setLayoutCategoryId(int layoutCategoryId) { mLayoutCategoryId = layoutCategoryId; }
	public int getPayPrice() { return mPayPrice; }
	public void setPayPrice(int payPrice) { mPayPrice = payPrice; }
	public int getInputLayoutType() { return mInputLayoutType; }
	public void setInputLayoutType(int inputLayoutType) { mInputLayoutType = inputLayoutType; }
	public int getBadgeFlg() { return mBadgeFlg; }
	public void setBadgeFlg(int badgeFlg) { mBadgeFlg = badgeFlg; }
	public String getExclusiveUseAppid() { return mExclusiveUseAppid; }
	public void setExclusiveUseAppid(String exclusiveUseAppid) { mExclusiveUseAppid = exclusiveUseAppid; }
}
