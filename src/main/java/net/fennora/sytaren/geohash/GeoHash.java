package net.fennora.sytaren.geohash;

/**
 * A position as a geohash of a chosen number of base32 characters, on the ch.hsr geohash library.
 */
public final class GeoHash {

    private final ch.hsr.geohash.GeoHash hash;

    private GeoHash(ch.hsr.geohash.GeoHash hash) {
        this.hash = hash;
    }

    public static GeoHash withCharacterPrecision(double latitude, double longitude, int numberOfCharacters) {
        return new GeoHash(ch.hsr.geohash.GeoHash.withCharacterPrecision(latitude, longitude, numberOfCharacters));
    }

    public String toBase32() {
        return hash.toBase32();
    }
}
