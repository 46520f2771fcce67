// Stand-in for APMPlus crash monitoring (a monitoring service that can't be had here): how an app exit is told.
package com.apm.insight;

public enum ExitType {
    EXCEPTION
}
