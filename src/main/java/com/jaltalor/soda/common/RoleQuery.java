package com.jaltalor.soda.common;

/**
 * Paged query that selects users by role flags. Each flag maps to one numeric role code, shared by
 * getRoleTypes and setRoleTypes.
 */
public class RoleQuery extends PagedQuery {
	
	private boolean banned=false;
	private boolean blocked=false;
	private boolean removed=false;
	private boolean admin=false;
	private boolean pm=false;
	private boolean design=false;
	private boolean dataview=false;
	private boolean translate=false;
	private boolean managed=false;
	private boolean test=false;
	private boolean interview=false;
	private boolean respond=false; 
	
	private String username ="";
	private Integer role;
		
	
	/**
	 * Sets every flag except removed, which stays false, so allRoleTypes() is true for the result.
	 */
	public static RoleQuery allRolesQuery() {
		RoleQuery rq= new RoleQuery();
		rq.banned=true;
		rq.blocked=true;
		rq.admin=true;
		rq.pm=true;
		rq.design=true;
		rq.dataview=true;
		rq.translate=true;
		rq.managed=true;
		rq.test=true;
		rq.interview=true;
		rq.respond=true;
		return rq;		
	}
	
	
	/**
	 * @return the admin
	 */
	public boolean isAdmin() {
		return admin;
	}
	/**
	 * @param admin the admin to set
	 */
	public void setAdmin(boolean admin) {
		this.admin = admin;
	}
	/**
	 * @return the banned
	 */
	public boolean isBanned() {
		return banned;
	}
	/**
	 * @param banned the banned to set
	 */
	public void setBanned(boolean banned) {
		this.banned = banned;
	}
	/**
	 * @return the blocked
	 */
	public boolean isBlocked() {
		return blocked;
	}
	/**
	 * @param blocked the blocked to set
	 */
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	
	/**
	 * @return the removed
	 */
	public boolean isRemoved() {
		return removed;
	}


	/**
	 * @param removed the removed to set
	 */
	public void setRemoved(boolean removed) {
		this.removed = removed;
	}


	/**
	 * @return the design
	 */
	public boolean isDesign() {
		return design;
	}
	/**
	 * @param design the design to set
	 */
	public void setDesign(boolean design) {
		this.design = design;
	}
	/**
	 * @return the interview
	 */
	public boolean isInterview() {
		return interview;
	}
	/**
	 * @param interview the interview to set
	 */
	public void setInterview(boolean interview) {
		this.interview = interview;
	}
	/**
	 * @return the pm
	 */
	public boolean isPm() {
		return pm;
	}
	/**
	 * @param pm the pm to set
	 */
	public void setPm(boolean pm) {
		this.pm = pm;
	}
	
	/**
	 * @return the managed
	 */
	public boolean isManaged() {
		return managed;
	}
	/**
	 * @param managed the managed to set
	 */
	public void setManaged(boolean managed) {
		this.managed = managed;
	}
	
	/**
	 * @return the respond
	 */
	public boolean isRespond() {
		return respond;
	}
	/**
	 * @param respond the respond to set
	 */
	public void setRespond(boolean respond) {
		this.respond = respond;
	}
	/**
	 * @return the test
	 */
	public boolean isTest() {
		return test;
	}
	/**
	 * @param test the test to set
	 */
	public void setTest(boolean test) {
		this.test = test;
	}
	/**
	 * @return the translate
	 */
	public boolean isTranslate() {
		return translate;
	}
	/**
	 * @param translate the translate to set
	 */
	public void setTranslate(boolean translate) {
		this.translate = translate;
	}
	
	/**
	 * Removed takes no part in this check, nor in hasRoleTypes.
	 */
	public boolean allRoleTypes() {
		return banned && blocked && admin && pm && design && translate && managed && dataview && test && interview && respond;	
	}
	
	public boolean hasRoleTypes() {
		return banned || blocked || admin || pm || design || translate || managed || dataview
		|| test || interview || respond;	
	}
	
	/**
	 * @return the numeric role codes of all selected role flags
	 */
	public int[] getRoleTypes() {
		// Twelve slots, one per flag, so the buffer cannot overflow even with every flag set.
		int[] temp=new int[12];
		int i=0;
		if (banned) temp[i++]=-1;
		if (blocked) temp[i++]=-2;
		if (removed) temp[i++]=-3;
		if (admin) temp[i++]=100;
		if (pm) temp[i++]=200;
		if (design) temp[i++]=300;
		if (translate) temp[i++]=400;
		if (managed) temp[i++]=450;
		if (dataview) temp[i++]=710;
		// Codes come out in the order of these checks, not in numeric order: dataview and test
		// give {710, 500}.
		if (test) temp[i++]=500;
		if (interview) temp[i++]=550;
		if (respond) temp[i++]=600;
		// Trimmed to the selected count. With no flag set this is an empty array, never null.
		int [] roles=new int[i];
		if (i>0) System.arraycopy(temp, 0, roles, 0, i);
		return roles;	
	}
	
	/**
	 * Replaces the selection rather than adding to it. Flags are cleared first, so a null or empty
	 * array leaves all of them false. Removed is neither cleared nor set here, and -3 falls to the
	 * default case. Unknown codes are ignored, and a duplicate just sets the same flag again.
	 */
	public void setRoleTypes(int roles[]) {
		banned=false;
		blocked=false;
		admin=false;
		pm=false;
		design=false;
		translate=false;
		managed=false;
		dataview=false;
		test=false;
		interview=false;
		respond=false;
		if (roles!=null)
		for (int i=0;i<roles.length;i++) {
			switch (roles[i]) {
				case -2:
					blocked=true;
					break;
				case -1:
					banned=true;
					break;
				case 100:
					admin=true;
					break;
				case 200:
					pm=true;
					break;
				case 300:
					design=true;
					break;
				case 400:
					translate=true;
					break;
				case 450:
					managed=true;
					break;
				case 500:
					test=true;
					break;
				case 550:
					interview=true;
					break;
				case 600:
					respond=true;
					break;
				case 710:
					dataview=true;
					break;
				default:
					break;
			}
		}
	}

	public boolean isDataview() {
		return dataview;
	}
	public void setDataview(boolean dataview) {
		this.dataview = dataview;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public Integer getRole() {
		return role;
	}
	public void setRole(Integer role) {
		this.role = role;
	}		
	
}
