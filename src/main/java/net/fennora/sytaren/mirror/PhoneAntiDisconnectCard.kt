package net.fennora.sytaren.mirror

/**
 * The anti-disconnect card of the phone home is a standard card (icon, title, description and an
 * action text).
 */
typealias PhoneAntiDisconnectCard = PhoneStandardCard
