/*
 * Part of the backend stand-in: hospital information, doctors and in-hospital navigation (API.md §2).
 */
package backend;

final class HospitalEndpoints {

    private HospitalEndpoints() {
    }

    static void register() {
    }
}
