/*
 * Part of the backend stand-in: satisfaction quizzes and consults (API.md §4a, §4g).
 */
package backend;

final class QuizEndpoints {

    private QuizEndpoints() {
    }

    static void register() {
    }
}
