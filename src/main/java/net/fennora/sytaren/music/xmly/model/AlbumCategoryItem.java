package net.fennora.sytaren.music.xmly.model;

import java.util.List;

/**
 * One album category of the XMLY API.
 */
public class AlbumCategoryItem {
    public int id;
    public String kind;
    public String category_name;
    public String cover;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

}
