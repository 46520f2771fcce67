package net.fennora.sytaren.speech.inter;

/**
 * A page or view that sets the wake-free voice domain of the engine while it shows.
 */
public interface IBaseController {
}
