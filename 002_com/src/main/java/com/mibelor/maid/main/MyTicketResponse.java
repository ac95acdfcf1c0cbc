package com.mibelor.maid.main;

import java.util.List;

public class MyTicketResponse {
    private List<TicketBean> tickets;

    public List<TicketBean> getTickets() {
        return tickets;
    }

    public void setTickets(List<TicketBean> tickets) {
        this.tickets = tickets;
    }

    @Override
    public String toString() {
        return "MyTicketResponse{tickets=" + tickets + "}";
    }
}
