/*
 * Part of the backend stand-in: packages, activities and my packages (API.md §4c).
 */
package backend;

final class PackageEndpoints {

    private PackageEndpoints() {
    }

    static void register() {
    }
}
