package com.dorbedor.music.entity;

import com.google.gson.annotations.SerializedName;
import com.dorbedor.music.DorbedorApplication;

/**
 * These SerializedName keys map login JSON such as "uid" and "user_name" onto the stored user
 * fields.
 */
public abstract class UserBase extends BaseCode {

	/**
	 * database
	 */
	@SerializedName("uid")
	protected Integer userId;

	@SerializedName("user_name")
	protected String userName;

	@SerializedName("is_musician")
	protected Integer isMusician;

	@SerializedName("user_pic")
	protected String userPic;

	@SerializedName("user_email")
	protected String userEmail;

	public void onBeforeSave() {
	}

	/**
	 * Empty constructor
	 */
	public UserBase() {
		super();
	}

	/**
	 * Constructor with all fields
	 * 
	 */
	public UserBase(Integer userId,String userName, Integer isMusician, String userPic, String userEmail) {
		super();
		this.userId = userId;
		this.userName = userName;
		this.isMusician = isMusician;
		this.userPic = userPic;
		this.userEmail = userEmail;
	}

	/**
	 * return the user's id
	 * 
	 * @return
	 */
    public Integer getUserId() {
		return userId;
	}
    
    
	/**
	 * userId is an Integer and may be null. User.getGene compares it with -1, which unboxes it.
	 */
	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/**
	 * return the user's name
	 * 
	 * @return
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Set the name for this user
	 * 
	 * @param userName
	 *            the name to set for this user
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * return the musician mark of this user
	 * 
	 * @return
	 */
	public Integer getIsMusician() {
		return isMusician;
	}
	/**
	 * Mark/unmark the user as a musician
	 * 
	 * @param isMusician
	 *            the mark for this user
	 */
	public void setIsMusician(Integer isMusician) {
		this.isMusician = isMusician;
	}

	/**
	 * return the user's profile pic
	 * 
	 * @return the url for the user's profile pic
	 */
	public String getUserPic() {
		return userPic;
	}

	/**
	 * Set the profile pic for the user
	 * 
	 * @param userPic
	 *            the pic url to be set
	 */
	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	/**
	 * return the user's email
	 * 
	 * @return the user's email
	 */
	public String getUserEmail() {
		return userEmail;
	}

	/**
	 * Set the email for this user
	 * 
	 * @param userEmail
	 *            the email to set for this user
	 */
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	
	/**
	 * Copies only the non-null fields of user onto this one, so a null never clears a stored
	 * value. Passing this object itself does nothing.
	 */
	public void updateNotNull(User user) {
		if (this == user) return;
		if(user.userId != null) this.userId = user.userId;
		if(user.userName != null) this.userName = user.userName;
		if(user.isMusician != null) this.isMusician = user.isMusician;
		if(user.userPic != null) this.userPic = user.userPic;
		if(user.userEmail != null) this.userEmail = user.userEmail;
	}
	
	/**
	 * Returns null for null input. The return value of getJSONObjectFromString is discarded. The
	 * user comes from Gson parsing the whole string, so top-level keys map onto the fields of
	 * User.
	 */
	public static User getUserFromJson(String jsonString) {
        User user = null;
        if (jsonString != null) {
            getJSONObjectFromString(jsonString);
            user = DorbedorApplication.GSON.fromJson(jsonString, User.class);
        }
        return user;
    }
	
}
