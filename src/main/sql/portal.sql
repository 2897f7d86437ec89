-- Banco de dados do Portal Interno (MariaDB): esquema, procedimento de login e
-- dados iniciais. Recria o banco do zero: mariadb < src/main/sql/portal.sql

DROP DATABASE IF EXISTS portal;
CREATE DATABASE portal CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'portal'@'localhost' IDENTIFIED BY 'portal';
GRANT ALL ON portal.* TO 'portal'@'localhost';
USE portal;

CREATE TABLE empresa (
	cod_empresa INT PRIMARY KEY,
	nom_empresa VARCHAR(60) NOT NULL,
	sta_ativo TINYINT NOT NULL DEFAULT 1
);

CREATE TABLE filial (
	cod_empresa INT NOT NULL REFERENCES empresa (cod_empresa),
	cod_filial INT NOT NULL,
	nom_filial VARCHAR(60) NOT NULL,
	sta_ativo TINYINT NOT NULL DEFAULT 1,
	PRIMARY KEY (cod_empresa, cod_filial)
);

CREATE TABLE safra (
	cod_safra INT PRIMARY KEY,
	cod_empresa INT NOT NULL,
	cod_filial INT NOT NULL,
	des_safra VARCHAR(60) NOT NULL,
	FOREIGN KEY (cod_empresa, cod_filial) REFERENCES filial (cod_empresa, cod_filial)
);

CREATE TABLE centro_custo (
	cod_centro_custo INT PRIMARY KEY,
	nom_centro_custo VARCHAR(60) NOT NULL,
	dat_vigencia DATE,
	cod_departamento INT,
	cod_tipo_custo INT
);

-- A senha é guardada como SHA2(senha, 256).
CREATE TABLE usuario (
	cod_usuario INT AUTO_INCREMENT PRIMARY KEY,
	nom_login VARCHAR(30) NOT NULL UNIQUE,
	nom_completo VARCHAR(100) NOT NULL,
	des_email VARCHAR(100),
	num_telefone VARCHAR(20),
	sta_bloqueio TINYINT NOT NULL DEFAULT 0,
	dat_expiracao_senha DATE,
	des_senha CHAR(64) NOT NULL,
	cod_representante INT,
	cod_cliente INT,
	cod_fornecedor INT,
	cod_centro_custo INT REFERENCES centro_custo (cod_centro_custo),
	cod_empresa INT,
	cod_filial INT,
	sta_muda_senha TINYINT NOT NULL DEFAULT 0
);

-- As 11 colunas do usuário e as 5 do centro de custo, na ordem lida por
-- BDUsuarioDAO, seguidas das usadas nos filtros.
CREATE VIEW vw_usuario AS
SELECT u.cod_usuario, u.nom_login, u.nom_completo, u.des_email, u.num_telefone, u.sta_bloqueio,
	u.dat_expiracao_senha, u.des_senha, u.cod_representante, u.cod_cliente, u.cod_fornecedor,
	c.cod_centro_custo, c.nom_centro_custo, c.dat_vigencia, c.cod_departamento, c.cod_tipo_custo,
	u.cod_empresa, u.cod_filial
FROM usuario u LEFT JOIN centro_custo c ON c.cod_centro_custo = u.cod_centro_custo;

-- Sistemas e o usuário responsável por cada um, que tem acesso a todo o sistema.
CREATE TABLE sistema (
	cod_sistema INT PRIMARY KEY,
	nom_sistema VARCHAR(60) NOT NULL,
	cod_responsavel INT REFERENCES usuario (cod_usuario)
);

-- Permissão de um usuário a um componente (action) de um sistema em uma filial.
CREATE TABLE permissao (
	cod_usuario INT NOT NULL REFERENCES usuario (cod_usuario),
	cod_sistema INT NOT NULL REFERENCES sistema (cod_sistema),
	nom_componente VARCHAR(60) NOT NULL,
	cod_empresa INT NOT NULL,
	cod_filial INT NOT NULL,
	PRIMARY KEY (cod_usuario, cod_sistema, nom_componente, cod_empresa, cod_filial),
	FOREIGN KEY (cod_empresa, cod_filial) REFERENCES filial (cod_empresa, cod_filial)
);

-- Eventos de login: 1 aceito, 2 logoff, 3 negado (com o código do erro).
CREATE TABLE log_acesso (
	seq_log_acesso BIGINT AUTO_INCREMENT PRIMARY KEY,
	nom_login VARCHAR(30) NOT NULL,
	cod_evento INT NOT NULL,
	des_evento VARCHAR(100),
	cod_erro INT,
	dat_evento DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE log_acesso_componente (
	seq_log_acesso_componente BIGINT AUTO_INCREMENT PRIMARY KEY,
	cod_usuario INT NOT NULL,
	cod_sistema INT NOT NULL,
	nom_componente VARCHAR(60),
	nom_metodo VARCHAR(60),
	dat_acesso DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- Autorizações de logon automático, usadas uma única vez.
CREATE TABLE autorizacao (
	cod_autorizacao VARCHAR(64) PRIMARY KEY,
	cod_usuario INT NOT NULL REFERENCES usuario (cod_usuario),
	dat_criacao DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

DELIMITER //
-- Valida login e senha. Usuário ou senha inválidos (erro 20001), usuário
-- bloqueado (20002) e senha expirada (20003, que também obriga a troca da
-- senha) gravam o evento negado com o código do erro e levantam o erro com a
-- mensagem ao usuário entre colchetes; o login aceito grava o evento 1.
CREATE PROCEDURE valida_usuario(p_login VARCHAR(30), p_senha VARCHAR(100))
BEGIN
	DECLARE v_bloqueio TINYINT;
	DECLARE v_expiracao DATE;
	DECLARE v_erro INT DEFAULT 0;
	DECLARE v_mensagem VARCHAR(100);
	DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_bloqueio = NULL;

	SELECT sta_bloqueio, dat_expiracao_senha INTO v_bloqueio, v_expiracao
	FROM usuario WHERE nom_login = p_login AND des_senha = SHA2(p_senha, 256);

	IF v_bloqueio IS NULL THEN
		SET v_erro = 1, v_mensagem = '[Usuário ou senha inválidos.]';
	ELSEIF v_bloqueio = 1 THEN
		SET v_erro = 2, v_mensagem = '[Usuário bloqueado.]';
	ELSEIF v_expiracao < CURDATE() THEN
		SET v_erro = 3, v_mensagem = '[Sua senha expirou e deve ser alterada.]';
		UPDATE usuario SET sta_muda_senha = 1 WHERE nom_login = p_login;
	END IF;

	IF v_erro = 0 THEN
		INSERT INTO log_acesso (nom_login, cod_evento, des_evento) VALUES (p_login, 1, 'Logon bem sucedido.');
	ELSE
		INSERT INTO log_acesso (nom_login, cod_evento, des_evento, cod_erro)
		VALUES (p_login, 3, 'Dados incorretos para conexão.', v_erro);
		SET v_erro = 20000 + v_erro;
		SIGNAL SQLSTATE '45000' SET MYSQL_ERRNO = v_erro, MESSAGE_TEXT = v_mensagem;
	END IF;
END//
DELIMITER ;

-- Dados iniciais: o usuário admin (senha admin) é o responsável por este
-- sistema (código 1, o de control-config.xml).
INSERT INTO empresa VALUES (1, 'Empresa Exemplo', 1);
INSERT INTO filial VALUES (1, 1, 'Matriz', 1), (1, 2, 'Filial Sul', 1);
INSERT INTO safra VALUES (1, 1, 1, 'Safra 2025/2026'), (2, 1, 1, 'Safra 2026/2027');
INSERT INTO centro_custo VALUES (100, 'Tecnologia da Informação', '2026-01-01', 10, 1);
INSERT INTO usuario (nom_login, nom_completo, des_email, des_senha, dat_expiracao_senha, cod_centro_custo, cod_empresa, cod_filial)
VALUES ('admin', 'Administrador do Portal', 'admin@localhost', SHA2('admin', 256), CURDATE() + INTERVAL 90 DAY, 100, 1, 1);
INSERT INTO sistema VALUES (1, 'Portal Interno', 1), (2, 'Sistema Externo', NULL);
