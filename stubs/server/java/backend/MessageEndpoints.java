/*
 * Part of the backend stand-in: the message centre and push details (API.md §1).
 */
package backend;

final class MessageEndpoints {

    private MessageEndpoints() {
    }

    static void register() {
    }
}
