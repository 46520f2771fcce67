package net.fennora.sytaren.speech;

/**
 * Posted (event 1100 home, 1101 company) when a voice session has set a destination address;
 * from is the speechFrom of the session that set it (1: started from the map's address card).
 */
public class DestinationUpdateEntity {
    private final int from;

    public DestinationUpdateEntity(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}
