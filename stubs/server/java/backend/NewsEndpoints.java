/*
 * Part of the backend stand-in: news, categories and my news (API.md §4b).
 */
package backend;

final class NewsEndpoints {

    private NewsEndpoints() {
    }

    static void register() {
    }
}
