/*
 * Holds one user's account and profile data: session token, follow state, profile text, image
 * URLs, content counts and verification flags. The fields are private, with plain getters and
 * setters, so an instance is usually built with the no-argument constructor and then filled one
 * setter at a time. There are two ways to move a bean between components: Java serialization
 * through Serializable, and Android Parcel transfer through writeToParcel paired with the Parcel
 * constructor and CREATOR. The Parcel path works only while writeToParcel and the Parcel
 * constructor handle the same fields in the same order with the same types.
 */
package com.galtarel.jssq.module.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UserBean implements Serializable, Parcelable {

    private boolean following;//是否关注此人
    /**
     * Session token kept alongside the profile; it travels with the rest of the bean through both
     * Parcel and Serializable transfer and appears in toString output.
     */
    private String accessToken;
    /**
     * Declared third, but in the Parcel it comes last, after identifyOrganization, so Parcel
     * position does not follow declaration order.
     */
    private boolean unreadMessage;
    /**
     * Free-form string; this class never checks or interprets its value.
     */
    private String relation;


    //个人主页
    private String backgroundUrl;//背景图
    private int followNum;//关注数
    /**
     * Raw int with no range check; a freshly constructed bean reports 0.
     */
    private int sex;
    private int albumNum;//作品集数量
    private String nickname;
    private int enterpriseId;//所在机构id
    private int nppNum;//发布Npp数量
    private String username;//用户登陆名
    private String headerUrl;//头像
    private String description;
    /**
     * Plain int id; a bean made with the no-argument constructor reports 0 until setUserId is
     * called.
     */
    private int userId;
    private int pptNum;//发布PPT数量
    private String role;//身份
    private int followedNum;
    private int favoriteNum;//收藏数量
    private String signature;//签名
    private boolean qualified;//是否为认证用户
    /**
     * Kept as a string; no date parsing or format check happens here.
     */
    private String birthday;
    private String location;//位置

    private boolean columnist;



    /**
     * Its accessors are spelled isvUSER and setvUSER, keeping the lowercase v.
     */
    private boolean vUSER;//是否认证

    private boolean identifyOrganization;//所属机构是否认证

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getRelation() {
        return relation;
    }

    public String getAccessToken() {

        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isUnreadMessage() {
        return unreadMessage;
    }

    public void setUnreadMessage(boolean unreadMessage) {
        this.unreadMessage = unreadMessage;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAlbumNum() {
        return albumNum;
    }

    public void setAlbumNum(int albumNum) {
        this.albumNum = albumNum;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public int getNppNum() {
        return nppNum;
    }

    public void setNppNum(int nppNum) {
        this.nppNum = nppNum;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPptNum() {
        return pptNum;
    }

    public void setPptNum(int pptNum) {
        this.pptNum = pptNum;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getFollowedNum() {
        return followedNum;
    }

    public void setFollowedNum(int followedNum) {
        this.followedNum = followedNum;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isQualified() {
        return qualified;
    }

    public void setQualified(boolean qualified) {
        this.qualified = qualified;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public  boolean isColumnist() {
        return columnist;
    }

    public void setColumnist( boolean columnist) {
        this.columnist = columnist;
    }

    public boolean isvUSER() {
        return vUSER;
    }

    public void setvUSER(boolean vUSER) {
        this.vUSER = vUSER;
    }

    public boolean isIdentifyOrganization() {
        return identifyOrganization;
    }

    public void setIdentifyOrganization(boolean identifyOrganization) {
        this.identifyOrganization = identifyOrganization;
    }

    /**
     * Builds a debug string of name=value pairs with string fields in single quotes; a null string
     * prints as 'null' because string concatenation renders null that way. unreadMessage is the
     * one field not included.
     */
    @Override
    public String toString() {
        return "UserBean{" +
                "following=" + following +
                ", accessToken='" + accessToken + '\'' +
                ", relation='" + relation + '\'' +
                ", backgroundUrl='" + backgroundUrl + '\'' +
                ", followNum=" + followNum +
                ", sex=" + sex +
                ", albumNum=" + albumNum +
                ", nickname='" + nickname + '\'' +
                ", enterpriseId=" + enterpriseId +
                ", nppNum=" + nppNum +
                ", username='" + username + '\'' +
                ", headerUrl='" + headerUrl + '\'' +
                ", description='" + description + '\'' +
                ", userId=" + userId +
                ", pptNum=" + pptNum +
                ", role='" + role + '\'' +
                ", followedNum=" + followedNum +
                ", favoriteNum=" + favoriteNum +
                ", signature='" + signature + '\'' +
                ", qualified=" + qualified +
                ", birthday='" + birthday + '\'' +
                ", location='" + location + '\'' +
                ", columnist=" + columnist +
                ", vUSER=" + vUSER +
                ", identifyOrganization=" + identifyOrganization +
                '}';
    }

    /**
     * Returns 0, so no special contents such as file descriptors are flagged for this Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields as a flat sequence with no names or length markers, so the Parcel
     * constructor must read them back in exactly this order; adding, removing or reordering one
     * write without the matching read shifts every later value. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A boolean goes out as one byte, 1 for true and 0 for false, because the read side
        // rebuilds it with readByte() != 0.
        dest.writeByte(this.following ? (byte) 1 : (byte) 0);
        dest.writeString(this.accessToken);
        dest.writeString(this.relation);
        dest.writeString(this.backgroundUrl);
        dest.writeInt(this.followNum);
        dest.writeInt(this.sex);
        dest.writeInt(this.albumNum);
        dest.writeString(this.nickname);
        dest.writeInt(this.enterpriseId);
        dest.writeInt(this.nppNum);
        dest.writeString(this.username);
        dest.writeString(this.headerUrl);
        dest.writeString(this.description);
        dest.writeInt(this.userId);
        dest.writeInt(this.pptNum);
        dest.writeString(this.role);
        dest.writeInt(this.followedNum);
        dest.writeInt(this.favoriteNum);
        dest.writeString(this.signature);
        dest.writeByte(this.qualified ? (byte) 1 : (byte) 0);
        dest.writeString(this.birthday);
        dest.writeString(this.location);
        dest.writeByte(this.columnist ? (byte) 1 : (byte) 0);
        dest.writeByte(this.vUSER ? (byte) 1 : (byte) 0);
        dest.writeByte(this.identifyOrganization ? (byte) 1 : (byte) 0);
        // Final entry, matched by the last read in the Parcel constructor.
        dest.writeByte(this.unreadMessage ? (byte) 1 : (byte) 0);
    }

    /**
     * Declared explicitly because defining the Parcel constructor removes Java's implicit default
     * constructor; it leaves strings null, ints 0 and booleans false.
     */
    public UserBean() {
    }

    /**
     * Rebuilds a bean by reading values in the order writeToParcel wrote them. For example, the
     * first byte becomes following (any nonzero byte gives true), the next three strings fill
     * accessToken, relation and backgroundUrl, and the next three ints fill followNum, sex and
     * albumNum. Being protected, it is reached from outside the package and subclasses only
     * through CREATOR.
     */
    protected UserBean(Parcel in) {
        this.following = in.readByte() != 0;
        this.accessToken = in.readString();
        this.relation = in.readString();
        this.backgroundUrl = in.readString();
        this.followNum = in.readInt();
        this.sex = in.readInt();
        this.albumNum = in.readInt();
        this.nickname = in.readString();
        this.enterpriseId = in.readInt();
        this.nppNum = in.readInt();
        this.username = in.readString();
        this.headerUrl = in.readString();
        this.description = in.readString();
        this.userId = in.readInt();
        this.pptNum = in.readInt();
        this.role = in.readString();
        this.followedNum = in.readInt();
        this.favoriteNum = in.readInt();
        this.signature = in.readString();
        this.qualified = in.readByte() != 0;
        this.birthday = in.readString();
        this.location = in.readString();
        this.columnist = in.readByte() != 0;
        this.vUSER = in.readByte() != 0;
        this.identifyOrganization = in.readByte() != 0;
        this.unreadMessage = in.readByte() != 0;
    }

    /**
     * Android's Parcelable mechanism looks up this public static field named CREATOR to rebuild
     * instances; createFromParcel hands the Parcel straight to the protected constructor.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
