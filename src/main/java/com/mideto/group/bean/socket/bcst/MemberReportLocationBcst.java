/*
 * Mutable broadcast bean pairing a numeric user id with an optional Android Location, each exposed
 * as a public field plus a getter and setter, and rendered as text by toString.
 */
package com.mideto.group.bean.socket.bcst;

import android.location.Location;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MemberReportLocationBcst {
    public long userId;
    @Nullable
    public Location location;

    public final long getUserId() {
        return this.userId;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    @Nullable
    public final Location getLocation() {
        return this.location;
    }

    public final void setLocation(@Nullable Location location) {
        this.location = location;
    }

    @NotNull
    @Override
    public String toString() {
        // The location is concatenated through its own toString, so a null location prints as
        // "null".
        return "ReportLocationBcst(" +
                "userId=" + this.userId + ", " +
                "location=" + this.location + ")";
    }
}
