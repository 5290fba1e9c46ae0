/*
 * Stand-in cloud server: the requests of one area of the app (filled in by that area's work).
 */
package cloud;

class SensorRequests {
	static void register(CloudServer s) {
	}
}
