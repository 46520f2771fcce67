package net.fennora.sytaren.speech.inter;

import java.util.regex.Pattern;

/**
 * A page that names its kinds of speech request to the TXZ engine; its domain is set from them
 * while it shows.
 */
public interface ITxzController extends IBaseController {
    /**
     * The spoken "back" of every page.
     */
    Pattern BACK = Pattern.compile("(返回)|(返回上一页)|(返回上一级)|(后退)");

    String[] getBizTypes();
}
