/*
 * Part of the backend stand-in: the live queue and the price list (API.md §4d, §4f).
 */
package backend;

final class QueueEndpoints {

    private QueueEndpoints() {
    }

    static void register() {
    }
}
