/*
 * Holds one update package record as public fields, with a getter and setter for each. convertJson
 * turns the record into a JSONObject whose keys match the field names, except that _package is
 * written under the key "package".
 */
package net.fennora.sytaren.sdk_communication;

import androidx.annotation.Nullable;

import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class OtaUpdateData {
    public String sid;//ota控制id
    public int vc;// 版本号
    public String vcDesc;//版本号简单描述
    public String vcTitle;//版本号展示名称
    public String vcDetail;//版本更新描述 展示给用户
    public int isFullDist;
    public String name;// 固件包名
    public long size;   // 固件包大小
    public String _package;//软件包下载路径
    public String icon;//软件图标下载路径
    public String md5;// 固件包MD5码
    public String createTime; // 版本创建时间
    public String modifyTime; // 版本更新时间

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getVc() {
        return vc;
    }

    public void setVc(int vc) {
        this.vc = vc;
    }

    public String getVcDesc() {
        return vcDesc;
    }

    public void setVcDesc(String vcDesc) {
        this.vcDesc = vcDesc;
    }

    public String getVcTitle() {
        return vcTitle;
    }

    public void setVcTitle(String vcTitle) {
        this.vcTitle = vcTitle;
    }

    public String getVcDetail() {
        return vcDetail;
    }

    public void setVcDetail(String vcDetail) {
        this.vcDetail = vcDetail;
    }

    public int getIsFullDist() {
        return isFullDist;
    }

    public void setIsFullDist(int isFullDist) {
        this.isFullDist = isFullDist;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * package is a Java keyword, so the field is _package while these accessors drop the
     * underscore.
     */
    public String getPackage() {
        return _package;
    }

    public void setPackage(String _package) {
        this._package = _package;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    @Nullable
    public JSONObject convertJson(){
        try {
            JSONObject ota = new JSONObject();
            // org.json's put with a null value removes the key, so any String field still null is
            // left out of the result rather than written as null.
            ota.put("sid", sid);//ota控制id
            ota.put("vc", vc);// 版本号
            ota.put("vcDesc", vcDesc);//版本号简单描述
            ota.put("vcTitle", vcTitle);//版本号展示名称
            ota.put("vcDetail", vcDetail);//版本更新描述 展示给用户
            // vc and isFullDist go in as ints and size as a long. Unset numeric fields appear as 0
            // because primitive fields default to 0.
            ota.put("isFullDist", isFullDist);
            ota.put("name", name);// 固件包名
            ota.put("size", size);   // 固件包大小
            // The key is "package", not "_package", so readers of this JSON see the plain name.
            ota.put("package", _package);//软件包下载路径
            ota.put("icon", icon);//软件图标下载路径
            ota.put("md5", md5);// 固件包MD5码
            ota.put("createTime", createTime); // 版本创建时间
            ota.put("modifyTime", modifyTime); // 版本更新时间
            return ota;
        } catch (JSONException e) {
            L.e("OtaUpdateData", e);
        }
        return null;
    }
}
