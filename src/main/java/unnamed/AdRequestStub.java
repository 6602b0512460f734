/*
 * Declares an empty class whose constructor accepts a ResultListener and keeps no state.
 */
package unnamed;

final class AdRequestStub {
  AdRequestStub(ResultListener callback) {
  }
}
