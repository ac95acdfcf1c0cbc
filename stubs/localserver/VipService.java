package localserver;

/** Part of the LocalServer stand-in: billing side of the app's servers (VIP prices, orders, VIP status by account): answers unpaid. */
final class VipService {
    private VipService() {
    }

    static void register() {
    }
}
