/*
 * Pairs a title and a home type, plus an optional drawable resource, in one entry whose identity
 * is the home type alone. equals and hashCode look only at homeType, so two entries with different
 * titles or icons but the same type count as duplicates in sets and map keys.
 */
package net.fennora.sytaren.system.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.Objects;

import net.fennora.sytaren.common.home.IHomeType;

public class FixEntity {
    /**
     * Stays 0 until setDrawableRes is called, because the constructor does not set it.
     */
    @DrawableRes
    public int drawableRes;
    public @NonNull String tittle;
    public @NonNull IHomeType homeType;

    public FixEntity(@NonNull String tittle, @NonNull IHomeType homeType) {
        this.tittle = tittle;
        this.homeType = homeType;
    }

    public String getTittle() {
        return tittle;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FixEntity that = (FixEntity) o;
        return homeType == that.homeType;
    }

    @Override
    public String toString() {
        return "FixEntity{" +
                "homeType=" + homeType +
                '}';
    }

    @Override
    public int hashCode() {
        return Objects.hash(homeType);
    }
}
