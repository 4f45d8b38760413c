/*
 * Request model for loading intercom threads. It carries the site, a filter, a signed request, a
 * thread, the user ids and access token, a flag for unread messages and an admin flag. It can be
 * built from a JSON object through BaseJSONModel, or field by field through the nine-argument
 * constructor, and every field has a getter and a setter.
 */
package com.Renrivo.android.slitte.json.intercom;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import org.json.JSONObject;

public class JsonInterComLoadThreadsModel extends BaseJSONModel
{
    private String SiteID;
    private String Filter;
    private String SignedRequest;
    private String ThreadUID;
    private String FBUserID;
    private String FBAccessToken;
    private boolean unreadMessages;
    private String UserUID;
    private boolean isAdmin;
    
    /**
     * Leaves all field filling to BaseJSONModel; this class adds no parsing of its own.
     */
    public JsonInterComLoadThreadsModel(JSONObject json) throws Exception
    {
        super(json);
    }

    /**
     * Arguments are assigned in declaration order without null checks. Most are Strings, so
     * swapping two of them, for example filter and signedRequest, still compiles but sends the
     * wrong values.
     */
    public JsonInterComLoadThreadsModel(String siteID, String filter, String signedRequest, String threadUID,
            String fBUserID, String fBAccessToken, boolean unreadMessages, String userUID, boolean _isAdmin)
    {
        super();
        SiteID = siteID;
        Filter = filter;
        SignedRequest = signedRequest;
        ThreadUID = threadUID;
        FBUserID = fBUserID;
        FBAccessToken = fBAccessToken;
        this.unreadMessages = unreadMessages;
        UserUID = userUID;
        isAdmin = _isAdmin;
    }

    public String getSiteID()
    {
        return SiteID;
    }

    public void setSiteID(String siteID)
    {
        SiteID = siteID;
    }

    public String getFilter()
    {
        return Filter;
    }

    public void setFilter(String filter)
    {
        Filter = filter;
    }

    public String getSignedRequest()
    {
        return SignedRequest;
    }

    public void setSignedRequest(String signedRequest)
    {
        SignedRequest = signedRequest;
    }

    public String getThreadUID()
    {
        return ThreadUID;
    }

    public void setThreadUID(String threadUID)
    {
        ThreadUID = threadUID;
    }

    public String getFBUserID()
    {
        return FBUserID;
    }

    public void setFBUserID(String fBUserID)
    {
        FBUserID = fBUserID;
    }

    public String getFBAccessToken()
    {
        return FBAccessToken;
    }

    public void setFBAccessToken(String fBAccessToken)
    {
        FBAccessToken = fBAccessToken;
    }

    public boolean isUnreadMessages()
    {
        return unreadMessages;
    }

    public void setUnreadMessages(boolean unreadMessages)
    {
        this.unreadMessages = unreadMessages;
    }

    public String getUserUID()
    {
        return UserUID;
    }

    public void setUserUID(String userUID)
    {
        UserUID = userUID;
    }

    public boolean isAdmin()
    {
        return isAdmin;
    }

    /**
     * The parameter has the same name as the field, so this. is needed to write the field.
     */
    public void setAdmin(boolean isAdmin)
    {
        this.isAdmin = isAdmin;
    }
    
    
}
