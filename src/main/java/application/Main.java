package main.java.application;

import java.util.Arrays;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import main.java.utils.Constants;

public class Main extends Application {
	public void start(Stage primaryStage) {
		try {
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/main/resources/fxml/MainWindow.fxml"));
			// Any failure while loading the layout or icon is printed, and the program stops with
			// an error status, as no window is shown.
			Parent root = loader.load();
			Scene scene = new Scene(root);
			primaryStage.setTitle(Constants.getTitle());
			primaryStage.setScene(scene);
			primaryStage.getIcons().add(new Image("/resources/img/icon_64.png"));
			
			primaryStage.show();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	public static void main(String[] args) {
		// When the first argument is "FTP", the remaining arguments go to FtpUploader and no
		// JavaFX window starts.
		if (args.length > 0 && "FTP".equals(args[0])) {
			FtpUploader.main(Arrays.copyOfRange(args, 1, args.length));
		} else {
			launch(args);
		}
	}
}
