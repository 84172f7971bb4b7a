/*
 * An empty marker type; its instances carry no data, only identity.
 */
package bus;

public final class Event {
}
