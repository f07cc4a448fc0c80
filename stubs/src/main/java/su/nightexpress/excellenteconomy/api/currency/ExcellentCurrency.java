// Stand-in for an ExcellentEconomy currency: known by its id.
package su.nightexpress.excellenteconomy.api.currency;

public class ExcellentCurrency {
    private final String id;

    public ExcellentCurrency(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
