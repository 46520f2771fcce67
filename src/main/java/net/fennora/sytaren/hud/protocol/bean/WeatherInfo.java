package net.fennora.sytaren.hud.protocol.bean;

/**
 * The weather sent to the HUD: place name and the one-byte codes of the frame.
 */
public class WeatherInfo {
    public String name;
    public int typeCode;
    public int windLevel;
    public int windDirection;
    public int temperature;
    public int humidity;

    public WeatherInfo(String name, int typeCode, int windLevel, int windDirection, int temperature, int humidity) {
        this.name = name;
        this.typeCode = typeCode;
        this.windLevel = windLevel;
        this.windDirection = windDirection;
        this.temperature = temperature;
        this.humidity = humidity;
    }

    public String getName() {
        return name;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getWindLevel() {
        return windLevel;
    }

    public int getWindDirection() {
        return windDirection;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getHumidity() {
        return humidity;
    }
}
