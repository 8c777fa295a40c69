/*
 * Part of the backend stand-in: medical-record queries (API.md §4e).
 */
package backend;

final class QueryEndpoints {

    private QueryEndpoints() {
    }

    static void register() {
    }
}
