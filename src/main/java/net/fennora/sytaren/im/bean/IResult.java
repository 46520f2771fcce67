package net.fennora.sytaren.im.bean;

/**
 * 对讲请求的结果：errCode 为 0 即成功
 */
public class IResult {
    public int errCode;

    public IResult(int errCode) {
        this.errCode = errCode;
    }

    public boolean isOk() {
        return errCode == 0;
    }

    @Override
    public String toString() {
        return "IResult(errCode=" + errCode + ")";
    }
}
