/*
 * Part of the backend stand-in: the home page and the hospital picker (API.md §2).
 */
package backend;

final class HomepageEndpoints {

    private HomepageEndpoints() {
    }

    static void register() {
    }
}
