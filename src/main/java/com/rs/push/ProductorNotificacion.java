/*
 * A thread that repeatedly walks its container's vt list while the shared flag is on, handing each
 * entry to colocarNotificacaion and pausing 100 ms after each one.
 */
package com.rs.push;

/**
 * Each producer has its own container; continuar is static and stops or lets run every producer.
 */
public class ProductorNotificacion extends Thread {
    private NotificacionDTO dto;
    private final int TIEMPOESPERA=100;
    private Contenedor contenedor;
    private int idproductor;
    private static volatile boolean continuar;

    public ProductorNotificacion(Contenedor c, int id){
        contenedor=c;
        idproductor=id;
    }
    @Override
    public void run() {
        // Exits at once unless setContinuar(true) is called before start.
        while(continuar){
            // While vt is null, the loop spins without sleeping until vt is set or continuar turns
            // false.
            if(contenedor.vt!=null){
                for(int i=0;i<contenedor.vt.size();i++){
                    NotificacionDTO dto=contenedor.vt.get(i);
                    contenedor.colocarNotificacaion(dto);
                    System.out.println ("El productor "+ idproductor +" pone notificacion: " + dto.getId());
                    try {
                        // An interrupt is only printed; the loop goes on to the next entry.
                        sleep(TIEMPOESPERA);
                    } catch (InterruptedException e) {
                        System.err.println("Productor "+ idproductor +": Error en run -> "+e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Clears the static flag, so it stops every producer, not just this one. Each producer exits
     * only after it finishes its current pass through vt.
     */
    public void detenerHilo(){
        continuar=false;
        try {
            this.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static boolean isContinuar() {
        return continuar;
    }

    public static void setContinuar(boolean continuar) {
        ProductorNotificacion.continuar = continuar;
    }
}
