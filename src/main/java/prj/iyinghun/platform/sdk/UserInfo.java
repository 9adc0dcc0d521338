package prj.iyinghun.platform.sdk;

/**
 * The signed-in platform user of this process: platform uid, channel uid, token, session id and
 * the bound union uid. Every field starts as "" and Logout() clears them all.
 */
public class UserInfo {
    /**
     * This single instance is created when the class loads and is shared by the whole process.
     */
    private static final UserInfo instance = new UserInfo();

    /**
     * Fields start as "" rather than null. The setters store whatever they are given, null
     * included.
     */
    private String uid = "";
    private String cUid = "";
    private String token = "";
    private String sessionID = "";
    private String bnUid = "";

    public static UserInfo getInstance() {
        return instance;
    }

    private UserInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getcUid() {
        return cUid;
    }

    public void setcUid(String cUid) {
        this.cUid = cUid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getBnUid() {
        return bnUid;
    }

    public void setBnUid(String bnUid) {
        this.bnUid = bnUid;
    }

    /**
     * 注销: 清空用户信息
     */
    public void Logout() {
        uid = "";
        cUid = "";
        token = "";
        sessionID = "";
        bnUid = "";
    }
}
