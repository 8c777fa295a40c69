/*
 * Part of the backend stand-in: booking, my bookings, followed doctors and hospitals (API.md §1, §3).
 */
package backend;

final class BookingEndpoints {

    private BookingEndpoints() {
    }

    static void register() {
    }
}
