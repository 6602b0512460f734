package unnamed;

final class AdRequestStub {
  AdRequestStub(Callback callback) {
  }
}
