// Stand-in for the vendor's EPSDK (MCU instrument SDK, not served): the instrument data keys.
package com.fennora.epsdk;

public enum EPMInstDataEnum {
}
