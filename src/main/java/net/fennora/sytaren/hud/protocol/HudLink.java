package net.fennora.sytaren.hud.protocol;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import net.fennora.sytaren.hud.protocol.bean.AppMessage;
import net.fennora.sytaren.hud.protocol.bean.BleHandShakeResponse;
import net.fennora.sytaren.hud.protocol.bean.CallInfo;
import net.fennora.sytaren.hud.protocol.bean.GpsInfo;
import net.fennora.sytaren.hud.protocol.bean.NaviInfo;
import net.fennora.sytaren.hud.protocol.bean.WeatherInfo;

/**
 * The HUD protocol on one GATT characteristic, for the bridge outside this package: commands are
 * built by CommandParser, cut into MTU chunks by DataManager and written one at a time by
 * WriteWrapper; received chunks are joined into frames by DataManager and handed to the listener
 * with the handshake and query commands already parsed.
 */
public class HudLink {

    /** What the HUD sent, parsed. */
    public interface Listener {
        void onCommand(int cmd, @NonNull byte[] data);

        void onHandShake(@NonNull BleHandShakeResponse response, boolean isNewProtocol);

        void onNaviHud(boolean open, int naviIconLength, int function);
    }

    @NonNull
    public final BluetoothGattCharacteristic characteristic;
    private final DataManager mDataManager;
    private final WriteWrapper mWriteWrapper = new WriteWrapper();

    public HudLink(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic, boolean needDecode,
                   @NonNull Listener listener) {
        this.characteristic = characteristic;
        mDataManager = new DataManager(characteristic);
        mDataManager.needDecode = needDecode;
        mDataManager.setCallback((c, cmd, data) -> dispatch(listener, (byte) cmd, data));
        mWriteWrapper.setBluetoothGatt(gatt);
        mWriteWrapper.setConnectedDevice(gatt.getDevice());
        mWriteWrapper.start(characteristic);
    }

    private static void dispatch(@NonNull Listener listener, byte cmd, @NonNull byte[] data) {
        switch (cmd) {
            case Command.COMMAND_HAND_SHAKE:
                listener.onHandShake(CommandReceiveParser.parseHandShakeOlder(data), false);
                break;
            case Command.COMMAND_HAND_SHAKE_OUTER:
                listener.onHandShake(CommandReceiveParser.parseHandShakeOuter(data), true);
                break;
            case Command.COMMAND_HAND_SHAKE_INNER:
                listener.onHandShake(CommandReceiveParser.parseHandShakeInner(data), true);
                break;
            case Command.COMMAND_NAVI_HUD:
                Map<String, Integer> navi = CommandReceiveParser.parseNaviHud(data);
                Integer opened = navi.get("hudOpened");
                Integer icon = navi.get("maxNaviIcon");
                Integer function = navi.get("function");
                listener.onNaviHud(opened != null && opened == 1, icon == null ? -1 : icon, function == null ? 0 : function);
                break;
            default:
                listener.onCommand(cmd, data);
                break;
        }
    }

    public void setMtu(int mtu) {
        mDataManager.setMtu(mtu);
        mWriteWrapper.setMtu(mtu);
    }

    /** A chunk notified by the HUD. */
    public void onReceive(@NonNull byte[] chunk) {
        mDataManager.onReceive(chunk);
    }

    /** The last chunk's write finished: the next one may go. */
    public void onWriteFinished() {
        mWriteWrapper.singalWriteFinish(characteristic);
    }

    public void release() {
        mWriteWrapper.setBluetoothGatt(null);
        mDataManager.release();
    }

    private void put(@Nullable Command command) {
        mWriteWrapper.putCommand(characteristic, command, mDataManager);
    }

    public void send(byte cmd, @NonNull byte[] data) {
        put(Command.createCommand(cmd, data));
    }

    public void sendTime(@NonNull String time) {
        put(CommandParser.createTimeCommand(time));
    }

    public void sendWeather(@NonNull WeatherInfo info, boolean newCmd) {
        put(newCmd ? CommandParser.createWeatherInfoNewCommand(info) : CommandParser.createWeatherInfoCommand(info));
    }

    public void sendNavi(@NonNull NaviInfo info, boolean newCmd, boolean supportDestination) {
        put(CommandParser.createNaviInfoCommand(info, newCmd, supportDestination));
    }

    public void sendNaviEnd() {
        put(CommandParser.createNaviEndCommand());
    }

    public void sendGps(@NonNull GpsInfo info) {
        put(CommandParser.createGPSCommand(info));
    }

    public void sendAltitude(int altitude) {
        put(CommandParser.createAltitudeCommand(altitude));
    }

    public void sendCall(@NonNull CallInfo info) {
        put(CommandParser.createCallInfoCommand(info));
    }

    public void sendAppMessage(@NonNull AppMessage message, boolean newCmd) {
        put(newCmd ? CommandParser.createAppMessageCommandNew(message) : CommandParser.createAppMessageCommand(message));
    }
}
